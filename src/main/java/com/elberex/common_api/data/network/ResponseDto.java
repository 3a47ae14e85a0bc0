/*
 * Holds a parsed server reply as plain public fields and contains no logic.
 */
package com.elberex.common_api.data.network;

/**
 * The server's answer envelope: {@code {"success": T, "error": {"code", "message", "log"}}}. Exactly
 * one part is set: {@link #success} (null on an error) or {@link #error}. Java, so that Kotlin
 * callers read both parts as platform types.
 */
public class ResponseDto<T> {
    public T success;
    public ErrorDto error;

    /** The error part; {@link #log} carries per-field details on some errors. */
    public static class ErrorDto {
        public int code;
        public String message;
        /**
         * Object, because its shape differs from one error to another.
         */
        public Object log;
    }
}
