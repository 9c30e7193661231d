/*
 * A checked exception with an optional detail message and no code.
 */
package com.belvevo.powercleaner.booster.exception;

public class MessageException extends Exception {
    public MessageException() {
    }

    public MessageException(String detailMessage) {
        super(detailMessage);
    }
}
