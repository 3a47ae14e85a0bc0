package com.elberex.core

/** The server's 1/0 flags: true is 1, false 0. */
fun Boolean.toInt(): Int = if (this) 1 else 0
