/*
 * Unchecked exception used by ParamUtil to wrap failures while signing request parameters.
 */
package com.tormerix.utils;

/**
 * 自定义异常，运行时异常
 */
@SuppressWarnings("serial")
public class ParamException extends RuntimeException {
    public ParamException() {
        super();
    }

    public ParamException(String message) {
        super(message);
    }

    public ParamException(String message, Throwable cause) {
        super(message, cause);
    }

    public ParamException(Throwable cause) {
        super(cause);
    }

}
