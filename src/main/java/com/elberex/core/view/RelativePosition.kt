/*
 * Maps layout strings to crop positions. The lookup is an exact, case-sensitive match, so "Center"
 * falls back to TOP.
 */
package com.elberex.core.view

/**
 * Which part of an image an [ElberexAuthorizationCropImageView] keeps when it crops; [value] is
 * the name used in layouts (relative_position).
 */
enum class RelativePosition(val value: String) {
    TOP("top"),
    CENTER("center"),
    BOTTOM("bottom");

    companion object {
        /** The position named [value]; TOP for an unknown name. */
        fun getRelativePosition(value: String): RelativePosition = entries.firstOrNull { it.value == value } ?: TOP
    }
}
