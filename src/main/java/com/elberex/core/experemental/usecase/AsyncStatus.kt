/*
 * Three states an asynchronous operation can report: running, done or error.
 */
package com.elberex.core.experemental.usecase

enum class AsyncStatus {
    ERROR,
    DONE,
    RUNNING
}
