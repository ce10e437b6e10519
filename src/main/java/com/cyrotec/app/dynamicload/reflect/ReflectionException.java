/*
 * Unchecked exception for reflection failures. ProxyInvocationHandler catches it to decide when to
 * fall back to map lookups.
 */
package com.cyrotec.app.dynamicload.reflect;

/**
 * A {@link RuntimeException} thrown when a reflection error occurred.
 */
public final class ReflectionException extends RuntimeException {
    private static final long serialVersionUID = -2243843843843438438L;

    /**
     * The private constructors can be called only from inside this class.
     */
    private ReflectionException(String message) {
        super(message);
    }

    private ReflectionException(String message, Throwable cause) {
        super(message, cause);
    }

    public ReflectionException() {
    }

    public ReflectionException(Throwable throwable) {
        super(throwable);
    }
}
