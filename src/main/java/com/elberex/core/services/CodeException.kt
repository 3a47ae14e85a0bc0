package com.elberex.core.services

/** A server error: its [code] (e.g. 3004 for a wrong login or password) and its message. */
class CodeException(val code: Int, message: String? = null) : Exception(message)
