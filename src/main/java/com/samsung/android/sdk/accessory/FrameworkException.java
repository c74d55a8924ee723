/*
 * Checked exception that carries either an integer error code with a message or a wrapped cause.
 */
package com.samsung.android.sdk.accessory;

/**
 * Thrown when the Samsung Accessory Service Framework cannot be reached.
 */
public class FrameworkException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public FrameworkException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public FrameworkException(Throwable cause) {
        super(cause);
        // A wrapped cause gets error code 0, for example when FrameworkInfo cannot find the
        // framework package.
        this.errorCode = 0;
    }

    public final int getErrorCode() {
        return this.errorCode;
    }
}
