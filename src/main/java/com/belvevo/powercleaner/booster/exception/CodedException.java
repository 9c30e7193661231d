/*
 * A checked exception that carries an ErrorDetail. Every constructor leads to the one taking a
 * detail and a cause, which takes the message from the detail, so the detail must not be null.
 */
package com.belvevo.powercleaner.booster.exception;

public class CodedException extends Exception {
    ErrorDetail error;

    public CodedException(int code, String message) {
        this(new ErrorDetail(code, message));
    }

    public CodedException(int code, String message, Exception wrapped) {
        this(new ErrorDetail(code, message), wrapped);
    }

    public CodedException(ErrorDetail error) {
        this(error, null);
    }

    public CodedException(ErrorDetail error, Exception wrapped) {
        super(error.getMessage(), wrapped);
        this.error = error;
    }

    public ErrorDetail getError() {
        return this.error;
    }
}
