/*
 * Holds the full text, the shown text, and whether the shown text was shortened.
 */
package com.elberex.core

data class Ellipsis(
    val sourceText: CharSequence,
    val visibleText: CharSequence,
    val ellipsized: Boolean
)
