package com.belvevo.powercleaner.booster.exception;

/**
 * Outcome of a billing operation: a response code (0 is success) and a message.
 */
public class ErrorDetail {
    public static final int RESULT_OK = 0;

    int code;
    String message;

    public ErrorDetail(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Any code other than 0 is a failure, for example BillingHelper's 3.
     */
    public boolean isSuccess() {
        return code == RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
