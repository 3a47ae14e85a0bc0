package com.elberex.core.services.analytics

/**
 * A timed performance event: [event] (e.g. "first_load") of the screen [className]. Equal by value,
 * so a start and a stop made with the same pair meet.
 */
data class Metric(val className: String, val event: String) {
    /** The trace name: the screen and the event, e.g. "LearningItemsListScreen_first_load". */
    val name: String get() = "${className}_$event"
}
