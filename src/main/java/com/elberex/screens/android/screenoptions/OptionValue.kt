/*
 * The two states a ScreenOptions flag can take.
 */
package com.elberex.screens.android.screenoptions

/** The value of a screen option (see [ScreenOptions]). */
enum class OptionValue {
    ENABLED,
    DISABLED
}
