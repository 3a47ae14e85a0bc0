/*
 * Generic answer envelope: a caller reads success, or the error with its code, message and typed
 * log, after checking isError.
 */
package com.elberex.core.data.api;

/**
 * The server's answer envelope as the older services read it: {@code {"success": T, "error":
 * {"code", "message", "log": L}}}. Java, so that Kotlin callers read both parts as platform types.
 *
 * @param <T> the success part
 * @param <L> the error's log part
 */
public class BaseElberexBean<T, L> {
    public T success;
    public ErrorBean<L> error;

    /** True when the server answered with an error part. */
    public boolean isError() {
        // An error part alone decides this, even if a success part is also present.
        return error != null;
    }
}
