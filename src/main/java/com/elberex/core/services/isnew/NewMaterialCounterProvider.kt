/*
 * Holds one int that one thread can set and another can read; Volatile makes each write visible to
 * later reads.
 */
package com.elberex.core.services.isnew

/**
 * Holds a module's last counted number of new materials; read and written from any thread.
 */
class NewMaterialCounterProvider {
    @Volatile
    private var count = 0

    fun set(value: Int) {
        count = value
    }

    fun get(): Int = count
}
