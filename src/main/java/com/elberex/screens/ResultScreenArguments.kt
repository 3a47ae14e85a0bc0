package com.elberex.screens

/**
 * A result handed back to a screen when the screen above it closes.
 */
open class ResultScreenArguments
