/*
 * Carries the server's failure details inside the answer envelope.
 */
package com.elberex.core.data.api;

/**
 * The error part of {@link BaseElberexBean}: the server's error code and message, and a log with
 * details (its shape depends on the error).
 */
public class ErrorBean<L> {
    /**
     * Stays 0 when the answer gives no code.
     */
    public int code;
    public String message;
    public L log;
}
