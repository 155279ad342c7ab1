/*
 * Unchecked error for invalid request parameters, such as a page number or size below 1.
 */
package com.yn.bbc.server.common.exception;

//请求参数有误
public class ParameterException extends RuntimeException {
    public ParameterException(String message) {
        super(message);
    }
}
