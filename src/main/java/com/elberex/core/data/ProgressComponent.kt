/*
 * Holds a progress value and its ceiling for progress bars.
 */
package com.elberex.core.data

/** Progress: [count] of [max] (percent of 100, or milliseconds of a video). */
class ProgressComponent(userProgressMs: Float, videoDurationMs: Float) : Component {
    /**
     * Mutable, so the shown value can move while the ceiling stays fixed.
     */
    var count: Float = userProgressMs
    val max: Float = videoDurationMs
}
