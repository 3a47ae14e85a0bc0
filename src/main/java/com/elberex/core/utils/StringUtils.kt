package com.elberex.core.utils

/** Text checks callable from Java and Kotlin alike. */
object StringUtils {
    /** True for null and for "". */
    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()
}
