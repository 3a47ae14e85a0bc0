/*
 * Turns type/module pairs into filter items, one per input in the same order. The module's
 * description title is preferred, with a localized type name as the fallback.
 */
package com.elberex.core.providers

import android.content.Context
import com.elberex.core.R
import com.elberex.core.services.ModuleDescriptionProvider
import javax.inject.Inject

/**
 * Names the content-type filters of a list: a type of a module by the module's title, any other by
 * the name of its kind of content.
 */
class FilterByContentTypeProvider @Inject constructor(
    private val context: Context,
    private val moduleDescriptionProvider: ModuleDescriptionProvider
) {
    /**
     * Duplicates are kept: two entries with the same type and module yield two identical items.
     */
    fun getFilters(contents: List<FilterContentByModuleId>): List<FilterItem> = contents.map {
        // A null moduleId, or a module with no description or no title, gives a null title here.
        val moduleTitle = it.moduleId?.let { id -> moduleDescriptionProvider.getModuleDescription(id)?.title }
        // An empty module title also falls back, so ("events", 7) with title "" becomes the event
        // title string.
        FilterItem(moduleTitle?.takeIf(String::isNotEmpty) ?: typeTitle(it.type), it.type, it.moduleId)
    }

    /**
     * Unrecognised types are shown as the raw type string, so "other" stays "other".
     */
    private fun typeTitle(type: String): String = when (type) {
        "events" -> context.getString(R.string.common_event_title_text)
        "info_material", "info" -> context.getString(R.string.info_screen_title_text)
        "learning_programs" -> context.getString(R.string.common_journey_text)
        "trajectory" -> context.getString(R.string.common_trajectories_default_text)
        "interviews" -> context.getString(R.string.common_survey_text)
        "tests", "competency" -> context.getString(R.string.common_test_text)
        "task" -> context.getString(R.string.common_task_text)
        "team" -> context.getString(R.string.common_colleague_text)
        "discover" -> context.getString(R.string.common_video_text)
        "gift" -> context.getString(R.string.common_gift_text)
        else -> type
    }
}
