/*
 * Two singleton markers; the separator holder matches rows against them.
 */
package com.elberex.events.screens.events

/** A date separator row of the events list: before the past events or before the future ones. */
sealed class Separator {
    /**
     * Marks the start of the past events.
     */
    object Past : Separator()
    /**
     * Marks the start of the future events.
     */
    object Future : Separator()
}
