package com.lanlevio.tools.copy.abs.reflect;

/**
 * Unchecked wrapper so reflection failures need no throws clause.
 */
public class ReflectException extends RuntimeException {
    private static final long serialVersionUID = 663038727503637969L;

    /**
     * @param cause wraps an underlying exception
     */
    public ReflectException(Throwable cause) {
        super(cause);
    }
}
