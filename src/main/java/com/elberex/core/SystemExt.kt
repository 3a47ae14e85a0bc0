package com.elberex.core

/** Clock helpers. */
object SystemExt {
    /** The current time in whole seconds. */
    fun currentTimeSeconds(): Long = System.currentTimeMillis() / 1000
}
