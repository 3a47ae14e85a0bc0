/*
 * Maps a content-type string to a drawable through one shared lookup. Each public getter supplies
 * its own fallback when the type is unknown, so callers always receive a valid drawable.
 */
package com.elberex.core.providers

import androidx.annotation.DrawableRes
import com.elberex.core.R
import javax.inject.Inject

/**
 * The stub pictures of content by its type ("tests", "learning_programs", "events"...), shown
 * where a material has no image of its own: [getIcon] for square icons, [getIconWide] for the
 * wide cards, [getIconSecondary] for the small icons of result rows. Unknown types get the
 * general material stub.
 */
class ContentIconProvider @Inject constructor() {

    @DrawableRes
    fun getIcon(type: String): Int = byType(type) ?: R.drawable.ic_stub_material_component

    /**
     * Unknown types fall back to the wide program stub rather than the material stub that the
     * other two getters use.
     */
    @DrawableRes
    fun getIconWide(type: String): Int = byType(type) ?: R.drawable.ic_stub_wide_program_component

    /**
     * This returns the same drawable as getIcon for every type, since both use the same lookup and
     * the same fallback.
     */
    @DrawableRes
    fun getIconSecondary(type: String): Int = byType(type) ?: R.drawable.ic_stub_material_component

    /**
     * Returns null for unrecognised types so that each caller picks its own fallback. Aliases
     * share an icon: "info" and "info_material" both give ic_content_info, and "competency" gives
     * the tests icon.
     */
    private fun byType(type: String): Int? = when (type) {
        "learning_programs" -> R.drawable.ic_content_learning_programs
        "trajectory" -> R.drawable.ic_content_trajectory
        "info_material", "info" -> R.drawable.ic_content_info
        "task" -> R.drawable.ic_content_task
        "team" -> R.drawable.ic_content_team
        "tests", "competency" -> R.drawable.ic_content_tests
        "interviews" -> R.drawable.ic_content_interviews
        "events" -> R.drawable.ic_content_events
        "discover" -> R.drawable.ic_content_discover
        "checking" -> R.drawable.ic_stub_checking_material_component
        else -> null
    }
}
