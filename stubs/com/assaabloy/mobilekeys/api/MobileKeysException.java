// Stand-in for the vendor's lock SDK: a failed SDK call, with what went wrong.
package com.assaabloy.mobilekeys.api;

public class MobileKeysException extends Exception {

    public enum ErrorCode {
        INVALID_INVITATION_CODE,
        ENDPOINT_NOT_SETUP
    }

    private final ErrorCode errorCode;

    public MobileKeysException(ErrorCode errorCode) {
        super(errorCode.toString());
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
