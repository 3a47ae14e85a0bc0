package com.elberex.core

/** The server's 1/0 flags: 1 is true, anything else false. */
fun Int.toBoolean(): Boolean = this == 1
