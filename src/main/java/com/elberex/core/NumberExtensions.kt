package com.elberex.core

/** This part of [total] in percent (0 when [total] is not positive): 30 of 120 is 25. */
fun Long.percentOf(total: Long): Float = if (total <= 0) 0f else this * 100f / total
