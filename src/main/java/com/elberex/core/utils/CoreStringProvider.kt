/*
 * Gives callers one place to get the localized labels used by filter, sort, tag and message
 * screens. Each getter resolves a string or plural resource through the Context it holds and keeps
 * no state of its own. A few getters build on others. The deadline hints embed the
 * without-deadline label, and the period options fill a plural pattern with their day count.
 */
package com.elberex.core.utils

import android.content.Context
import com.elberex.core.R
import com.elberex.core.string

/**
 * Nothing is cached. Every call resolves the resource again through the Context, so the text
 * follows that Context's current configuration.
 */
class CoreStringProvider(private val context: Context) {

    fun getReadDoneString(): String {
        return context.string(R.string.common_tip_its_clear_button)
    }

    fun getImportantMessageString(): String {
        return context.string(R.string.messages_tag_important_news_text)
    }

    fun getUpdateMessageString(): String {
        return context.string(R.string.messages_tag_whats_new_text)
    }

    fun getProgramsFilterTitle(): String {
        return context.string(R.string.common_filter_learning_journeys_text)
    }

    fun getTestsFilterTitle(): String {
        return context.string(R.string.common_tests_text)
    }

    fun getSurveysFilterTitle(): String {
        return context.string(R.string.common_surveys_text)
    }

    fun getTrajectoryFilterTitle(): String {
        return context.string(R.string.common_trajectories_s_default_text)
    }

    fun getLearningProgramTitle(): String {
        return context.string(R.string.common_learning_journeys_text)
    }

    fun getEventsFilterTitle(): String {
        return context.string(R.string.events_section_title)
    }

    fun getTasksFilterTitle(): String {
        return context.string(R.string.common_task_text)
    }

    fun getTagsMoreString(): String {
        return context.string(R.string.common_more_dots_text)
    }

    fun getFilterRequiredOnlyString(): String {
        return context.string(R.string.common_filters_only_compulsory_text)
    }

    fun getFilterRequiredOnlyHintTestsString(): String {
        return context.string(R.string.common_filters_mandatory_filter_would_hide_tests_hint_text)
    }

    fun getFilterRequiredOnlyHintAttestationString(): String {
        return context.string(R.string.common_filters_mandatory_filter_would_hide_stuff_hint_text)
    }

    fun getSortGroupTitle(): String {
        return context.string(R.string.common_filter_sort_text)
    }

    fun getSortByDefaultString(): String {
        return context.string(R.string.common_filter_default_radiobutton_text)
    }

    fun getSortNewFirstString(): String {
        return context.string(R.string.common_sorting_new_first_radiobutton_text)
    }

    fun getSortByAlphabetString(): String {
        return context.string(R.string.common_sorting_alphabetically_radiobutton_text)
    }

    fun getSortByDeadlineString(): String {
        return context.string(R.string.common_sorting_by_deadline_radiobutton_text)
    }

    fun getSortByDecreaseMark(): String {
        return context.string(R.string.common_rating_decreasing_text)
    }

    fun getSortByPeriod(): String {
        return context.string(R.string.common_period_text)
    }

    fun getFilterModulesString(): String {
        return context.string(R.string.common_filter_modules_text)
    }

    fun getFilterCategoriesString(): String {
        return context.string(R.string.common_category_filter_text)
    }

    fun getFilterDeadlineGroupTitle(): String {
        return context.string(R.string.common_filters_deadline_title_text)
    }

    fun getFilterDeadlineHintAttestationString(): String {
        // The without-deadline label is passed in as a format argument. The hint then quotes
        // exactly the text that getDeadlineWithoutDateString returns for the checkbox.
        return context.string(R.string.common_filters_deadline_filter_would_hide_stuff_hint_text, getDeadlineWithoutDateString())
    }

    fun getFilterDeadlineHintAttestationEventsString(): String {
        // This is the same scheme as the attestation hint, but it uses the resource that also
        // covers events. It is filled with the same without-deadline label.
        return context.string(R.string.common_filters_deadline_filter_would_hide_evaluation_and_events_hint_text, getDeadlineWithoutDateString())
    }

    fun getFilterDeadlineHintTestsString(): String {
        // This is the tests variant of the deadline hint. It is also formatted with the
        // without-deadline label, so all three hints stay consistent with that checkbox.
        return context.string(R.string.common_filters_deadline_filter_would_hide_tests_hint_text, getDeadlineWithoutDateString())
    }

    fun getDeadlineWithoutDateString(): String {
        return context.string(R.string.common_filters_without_deadline_checkbox_text)
    }

    fun getDeadlineMeetDateString(): String {
        return context.string(R.string.common_filters_meet_the_deadline_checkbox_text)
    }

    fun getDeadlinePassedDateString(): String {
        return context.string(R.string.common_filters_passed_deadline_checkbox_text)
    }

    fun getDeadlineNotPassedDateString(): String {
        // The method name says "not passed", but the text comes from the
        // common_filters_missed_deadline_checkbox_text_copy resource.
        return context.string(R.string.common_filters_missed_deadline_checkbox_text_copy)
    }

    fun getStatusPassTitle(): String {
        return context.string(R.string.lj_filter_show_ljs_in_status_text)
    }

    fun getAssignedFilter(): String {
        return context.string(R.string.common_filter_assigned_fem_gen)
    }

    fun getInProgressFilter(): String {
        return context.string(R.string.common_filter_in_progress)
    }

    fun getOnCheckingFilter(): String {
        return context.string(R.string.common_under_check_text)
    }

    fun getFailureFilter(): String {
        return context.string(R.string.lj_filter_failed_fem_gen_text)
    }

    fun getPassedFilter(): String {
        return context.string(R.string.common_filter_passed_fem_gen)
    }

    fun getAllString(): String {
        return context.string(R.string.common_all_text)
    }

    /**
     * This works in two steps. First, getQuantityString picks the plural form that the locale uses
     * for the count 7. Second, String.format fills that form's number placeholder with 7, so the
     * count both chooses the wording and is printed.
     */
    fun getFor7Days(): String {
        return String.format(context.resources.getQuantityString(R.plurals.common_last_d_days_text, 7), 7)
    }

    /**
     * This is the same two-step pattern with 14. The plural category is chosen for 14 before the
     * number is substituted.
     */
    fun getFor14Days(): String {
        return String.format(context.resources.getQuantityString(R.plurals.common_last_d_days_text, 14), 14)
    }

    /**
     * This is the same two-step pattern with 30. The count chooses the plural form, and then the
     * count is written into it.
     */
    fun getFor30Days(): String {
        return String.format(context.resources.getQuantityString(R.plurals.common_last_d_days_text, 30), 30)
    }
}
