/*
 * Turns resource IDs and raw values (counts, percents, durations, timestamps and status codes)
 * into display text for team lists, reports, report dialogs, filters and per-material details.
 * Most methods read one string or plural resource through the Context given at construction. A few
 * build text themselves, with String.format, concatenation or interpolation. A time handler and a
 * time formatter are resolved once from the application's assembly; they are used only for dates,
 * times and rounding durations to minutes. No mutable state is kept, so the methods can be called
 * in any order and any number of times.
 */
package com.elberex.myteam.services

import android.content.Context
import com.elberex.core.quantityString
import com.elberex.core.string
import com.elberex.core.app.BaseApp
import com.elberex.core.formatters.TimeFormatter
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.learningprograms.data.api.response.ProgramMaterialStatisticDto
import com.elberex.myteam.R

/**
 * Every lookup goes through the single Context passed in, so the text follows that Context's
 * resources and configuration; no Context is stored anywhere else.
 */
class MyTeamStringProvider(private val context: Context) {

    /**
     * Resolved once from the application's assembly when the provider is created, then reused by
     * every date and time method below.
     */
    private val timeHandler: ElberexTimeHandler =
        BaseApp.getApplication().assembly.getInstance(ElberexTimeHandler::class.java)

    /**
     * Used only by getCompletedLongreadDescription, to round durations of a minute or more into
     * whole minutes.
     */
    private val timeFormatter: TimeFormatter =
        BaseApp.getApplication().assembly.getInstance(TimeFormatter::class.java)

    fun getResultsWidgetTitle(): String {
        return context.string(R.string.myteam_results_title_text)
    }

    fun getRewardsWidgetTitle(): String {
        return context.string(R.string.myteam_badges_title_text)
    }

    fun getManagersGroupTitle(): String {
        return context.string(R.string.myteam_managers_text)
    }

    fun getManagerWidgetTitle(): String {
        return context.string(R.string.myteam_team_manager_text)
    }

    /**
     * The same size is passed twice, once as the quantity and once as the format argument; for
     * example, 3 gives the plural form for 3 with 3 filled in.
     */
    fun getUsersGroupTitle(size: Int): String {
        return context.quantityString(R.plurals.myteam_d_users_text, size, size)
    }

    fun getTeamReportsGroupTitle(): String {
        return context.string(R.string.myteam_reports_title_text)
    }

    fun getReportUsersActivityTitle(): String {
        return context.string(R.string.myteam_reports_user_activity_title_text)
    }

    fun getReportMaterialsPassingTitle(): String {
        return context.string(R.string.myteam_reports_progress_all_materials_text)
    }

    fun getReportTestsAveragePassingTitle(): String {
        return context.string(R.string.myteam_reports_test_results_title_text)
    }

    fun getReportScoresTitle(): String {
        return context.string(R.string.myteam_reports_test_results_title_text)
    }

    fun getReportUsersActivityDescription(): String {
        return context.string(R.string.myteam_reports_activity_widget_text)
    }

    fun getReportMaterialsPassingDescription(): String {
        return context.string(R.string.myteam_reports_all_materials_widget_text)
    }

    fun getReportTestsAveragePassingDescription(): String {
        return context.string(R.string.myteam_reports_average_score_widget_text)
    }

    fun getReportScoresDescription(): String {
        return context.string(R.string.myteam_reports_team_result_widget_text)
    }

    /**
     * Count-to-text helpers share one pattern: the count picks the plural form and is also the
     * value printed, so 1 and 5 can read differently.
     */
    fun getMaterialText(countMaterials: Int): String {
        return context.quantityString(
            R.plurals.common_d_materials_text_caps,
            countMaterials,
            countMaterials
        )
    }

    fun getTestText(countTests: Int): String {
        return context.quantityString(
            R.plurals.common_d_tests_text,
            countTests,
            countTests
        )
    }

    fun getSurveyText(countSurveys: Int): String {
        return context.quantityString(
            R.plurals.common_d_surveys_text,
            countSurveys,
            countSurveys
        )
    }

    /**
     * Programs are counted with the common journeys plural rather than a module-specific resource.
     */
    fun getLearningProgramText(countPrograms: Int): String {
        return context.quantityString(
            R.plurals.common_d_journeys_text,
            countPrograms,
            countPrograms
        )
    }

    /**
     * The percent arrives already as text and is inserted as is, so rounding and any percent sign
     * depend on the caller.
     */
    fun getPassedMaterials(percent: String): String {
        return context.getString(R.string.myteam_reports_passed_by_d_users_text, percent)
    }

    fun getFailedMaterials(percent: String): String {
        return context.getString(R.string.myteam_reports_failed_by_d_users_text, percent)
    }

    fun getNotStartedMaterials(percent: String): String {
        return context.getString(R.string.myteam_reports_not_started_by_d_users_text, percent)
    }

    fun getPassedTitle(): String {
        return context.getString(R.string.common_passed_text)
    }

    fun getFailedTitle(): String {
        return context.getString(R.string.common_failed_text)
    }

    fun getNotStartedTitle(): String {
        return context.getString(R.string.common_not_started_text)
    }

    fun getCountUsers(count: Int): String {
        return context.quantityString(R.plurals.myteam_d_users_text, count, count)
    }

    fun getActiveUsers(daysCount: Int?): String {
        // Unlike the getString-with-arguments calls elsewhere, the template is read first and then
        // filled by String.format, which uses the JVM default locale for the number.
        val text = context.getString(R.string.myteam_reports_activity_active_section_d_text)
        return String.format(text, daysCount)
    }

    fun getNotActiveUsers(daysCount: Int?): String {
        val text = context.getString(R.string.myteam_reports_activity_inactive_section_d_text)
        return String.format(text, daysCount)
    }

    fun getCountDaysAgo(days: Int): String {
        return context.quantityString(
            R.plurals.common_d_days_ago_text,
            days,
            days
        )
    }

    fun getDontEnterUser(): String {
        return context.string(R.string.myteam_last_active_never_text_reports_user_activity)
    }

    fun getAveragePercent(percent: String): String {
        return context.getString(R.string.myteam_reports_average_score_by_test_text, percent)
    }

    /**
     * The plural form is chosen by current, not by max: current 1 and max 10 pick the form for 1,
     * and the template then receives 1 and 10 in that order.
     */
    fun getTeamResultValue(max: Int, current: Int): String {
        return context.quantityString(
            R.plurals.common_d_from_d_points_text,
            current,
            current,
            max
        )
    }

    fun getUserActivityString(): String {
        return context.string(R.string.myteam_reports_user_activity_title_text)
    }

    fun getMaterialsPassingAll(): String {
        return context.string(R.string.myteam_reports_progress_all_materials_text)
    }

    fun getCoursesTitle(): String {
        return context.string(R.string.myteam_reports_progress_courses_text)
    }

    fun getTestsTitle(): String {
        return context.string(R.string.myteam_reports_progress_tests_text)
    }

    fun getSurveysTitle(): String {
        return context.string(R.string.myteam_reports_progress_surveys_text)
    }

    fun getLearningProgramsTitle(): String {
        return context.string(R.string.lj_learning_journeys_title_text)
    }

    fun getTasksTitle(): String {
        return context.string(R.string.common_tasks_title)
    }

    fun getInterviewsTitle(): String {
        return context.string(R.string.tests_interview_title)
    }

    fun getEventsTitle(): String {
        return context.string(R.string.common_events_default_section_title)
    }

    fun getMaterialsPassingGroupTitle(): String {
        return context.string(R.string.myteam_reports_progress_title_text)
    }

    fun getTestResultsTitle(): String {
        return context.string(R.string.myteam_reports_test_results_title_text)
    }

    fun getAverageResultsTitle(): String {
        return context.string(R.string.myteam_reports_average_score_text)
    }

    fun getTeamResultsTitle(): String {
        return context.string(R.string.myteam_reports_team_result_text)
    }

    // Dialog strings
    fun getUserActivityDialogDescription(): String {
        return context.string(R.string.myteam_reports_activity_hint_vague_text)
    }

    fun getAllMaterialsPassingDialogTitle(): String {
        return context.string(R.string.myteam_reports_overall_progress_title_text)
    }

    fun getAllMaterialsPassingDialogDescription(): String {
        return context.string(R.string.myteam_reports_progress_all_materials_hint_text)
    }

    fun getTestPassingDialogTitle(): String {
        return context.string(R.string.myteam_reports_tests_progress_title_text)
    }

    fun getTestPassingDialogDescription(): String {
        return context.string(R.string.myteam_reports_progress_tests_hint_text)
    }

    fun getSurveyPassingDialogTitle(): String {
        return context.string(R.string.myteam_reports_surveys_progress_title_text)
    }

    fun getSurveyPassingDialogDescription(): String {
        return context.string(R.string.myteam_reports_progress_survey_hint_text)
    }

    fun getLearningProgramPassingDialogTitle(): String {
        return context.string(R.string.myteam_reports_journeys_progress_title_text)
    }

    fun getLearningProgramPassingDialogDescription(): String {
        return context.string(R.string.myteam_reports_progress_journeys_hint_text)
    }

    fun getAverageResultsDialogDescription(): String {
        return context.string(R.string.myteam_reports_average_score_hint_text)
    }

    fun getTeamResultsDialogDescription(): String {
        return context.string(R.string.myteam_reports_team_result_hint_text)
    }

    /**
     * Uses a plain string resource with two arguments, passed then total, so the wording does not
     * change with the numbers.
     */
    fun getUserMaterialProgressDescription(passed: Int, total: Int): String {
        return context.string(R.string.myteam_usr_crses_prgrs_pass_text, passed, total)
    }

    fun getUserNotActivityInList(): String {
        return context.string(R.string.myteam_last_active_never_text_main_user_list)
    }

    /**
     * Counts team members for a manager row; employeesCount is both the plural quantity and the
     * printed value.
     */
    fun getManagerUserCount(employeesCount: Int): String {
        return context.quantityString(
            R.plurals.myteam_d_users_in_team_text,
            employeesCount,
            employeesCount
        )
    }

    /**
     * count comes before max in the arguments, matching the order of the template's two
     * placeholders.
     */
    fun getCountOfMax(count: Int, max: Int): String {
        return context.string(R.string.common_d_from_d_text, count, max)
    }

    /**
     * The percent part is formatted locally: "%d%%" with 75 gives "75%". It is joined with ", " to
     * a plural chosen by current, so percent 75, current 3 and max 5 give "75%, " followed by the
     * form for 3 filled with 3 and 5.
     */
    fun getVideoMaterialDescription(percent: Int, current: Int, max: Int): String {
        return String.format("%d%%, ", percent) + context.quantityString(
            R.plurals.common_point_number_fraction_column_text,
            current,
            current,
            max
        )
    }

    fun getPdfDescription(): String {
        return context.string(R.string.common_pdf_text)
    }

    fun getDocumentDescription(): String {
        return context.string(R.string.messages_newsfeed_document_title)
    }

    fun getLinkDescription(): String {
        return context.string(R.string.learn_course_hyperlink_text)
    }

    fun getHtmlDescription(): String {
        return context.string(R.string.lj_interactive_presentation_text)
    }

    fun getScormDescription(): String {
        return context.string(R.string.lj_digital_course_short_text)
    }

    /**
     * The text is the percent, a comma and a plural whose quantity is maxAttempts; attempt and
     * maxAttempts are the two arguments. For example, percent 60, attempt 2 and maxAttempts 3 give
     * "60%, " plus the form for 3 filled with 2 and 3.
     */
    fun getCompletedTestDescription(percent: Int?, attempt: Int, maxAttempts: Int): String {
        return String.format("%d%%", percent) + ", " +
                context.quantityString(
                    R.plurals.common_attempt_number_fraction_text,
                    maxAttempts,
                    attempt,
                    maxAttempts
                )
    }

    fun getCompletedVideoDescription(percent: Int?): String {
        return String.format("%d%%", percent)
    }

    /**
     * Four outcomes. A null percent gives an empty string. A percent of zero or less gives only
     * "<percent>%". A positive percent with no duration also gives an empty string. Otherwise the
     * result is the percent, the read-for label and a duration in seconds or in rounded minutes.
     */
    fun getCompletedLongreadDescription(statisticDto: ProgramMaterialStatisticDto): String {
        val percent = statisticDto.percent
        return when {
            percent == null -> ""
            percent <= 0 -> "$percent%"
            else -> {
                val duration = statisticDto.duration
                // This return leaves the whole function, not only the when branch, so a positive
                // percent without a duration shows nothing at all, not even the percent.
                if (duration == null) {
                    return ""
                }

                // Converted to Long once so the same value drives both the threshold check and the
                // formatter.
                val durationLong = duration.toLong()
                // Below 60 the raw value is shown with the seconds plural: percent 80 and duration
                // 45 give "80%, " + read-for label + " " + the seconds form for 45. From 60 up,
                // the value goes through timeFormatter.roundIntoMinutes and the minutes plural.
                if (durationLong < 60) {
                    "$percent%, " + context.resources.getString(R.string.myresults_read_for_text) + " " +
                            context.resources.getQuantityString(
                                R.plurals.common_seconds_number_text,
                                durationLong.toInt(),
                                durationLong.toInt()
                            )
                } else {
                    "$percent%, " + context.resources.getString(R.string.myresults_read_for_text) + " " +
                            context.resources.getQuantityString(
                                R.plurals.common_minutes_number_text_who,
                                timeFormatter.roundIntoMinutes(durationLong).toInt(),
                                timeFormatter.roundIntoMinutes(durationLong).toInt()
                            )
                }
            }
        }
    }

    fun getLearningProgramPassedText(): String {
        return context.string(R.string.myteam_reports_all_materials_widget_text)
    }

    /**
     * The template is filled by String.format with the formatted date first and the formatted time
     * second, both taken from the same millis value.
     */
    fun getLastActive(millis: Long): String {
        return String.format(
            context.string(R.string.common_last_active_s_at_s_text),
            timeHandler.getFormattedDate(millis),
            timeHandler.getFormattedTime(millis)
        )
    }

    /**
     * Delegates fully to the time handler, so the output format is whatever
     * getFormattedTimeInMinutes produces.
     */
    fun getTime(time: Long): String {
        return timeHandler.getFormattedTimeInMinutes(time)
    }

    /**
     * Plain interpolation with no resource: 2 and 5 give "2/5". The separator is fixed and not
     * localized.
     */
    fun getAttempts(userTurns: Int?, maxTurns: Int?): String {
        return "$userTurns/$maxTurns"
    }

    fun getNoAnswer(): String {
        return context.string(R.string.myteam_no_answer)
    }

    fun getNotCorrect(): String {
        return context.string(R.string.myteam_not_correct)
    }

    fun getCorrect(): String {
        return context.string(R.string.myteam_correct)
    }

    /**
     * The label and the formatted date are joined by exactly one space through the "%s %s"
     * pattern.
     */
    fun getDateBestAttempt(millis: Long): String {
        return String.format(
            "%s %s",
            context.getString(R.string.myteam_best_attempt_text),
            timeHandler.getFormattedDate(millis)
        )
    }

    /**
     * The count selects the plural and is passed as its argument; the resource name indicates the
     * number itself may not appear in the text.
     */
    fun getAttemptsText(attempts: Int): String {
        return context.quantityString(
            R.plurals.common_attempt_without_number_text,
            attempts,
            attempts
        )
    }

    fun getOnCheckingText(): String {
        return context.string(R.string.common_under_check_status_text)
    }

    fun getFilterGroupsTitle(): String {
        return context.string(R.string.profile_group_section_name_hint_text)
    }

    /**
     * The group name is the single argument of the template, passed through unchanged.
     */
    fun getGroupMetaNameTitle(name: String): String {
        return context.string(R.string.common_users_in_group_s_text, name)
    }

    fun getFilterFormTitle(): String {
        return context.string(R.string.common_form_screen_title_text)
    }

    fun getFilterCoursesText(): String {
        return context.string(R.string.myteam_filter_courses_text)
    }

    fun getFilterTestsText(): String {
        return context.string(R.string.myteam_filter_tests_text)
    }

    fun getFilterSurveysText(): String {
        return context.string(R.string.myteam_filter_surveys_text)
    }

    fun getFilterLearningProgramsText(): String {
        return context.string(R.string.myteam_filter_learning_journeys_text)
    }

    fun getFilterEventsText(): String {
        return context.string(R.string.myteam_filter_events_text)
    }

    fun getFilterProfTestsText(): String {
        return context.string(R.string.myteam_filter_prof_tests_text)
    }

    /**
     * These three take size as a format argument to an ordinary string resource, not a plural, so
     * the wording is the same for every size.
     */
    fun getNotPassedString(size: Int): String {
        return context.string(R.string.myresults_not_yet_passed_course_status_text_android, size)
    }

    fun getPassedString(size: Int): String {
        return context.string(R.string.myresults_passed_course_status_text_android, size)
    }

    fun getFailedString(size: Int): String {
        return context.string(R.string.myresults_failed_course_status_text_android, size)
    }

    /**
     * Built by interpolation, so 40 gives "40%" regardless of locale.
     */
    fun getStringWithPercent(percent: Int): String {
        return "$percent%"
    }

    /**
     * The plural quantity is currentTurn, and currentTurn and turnsCount are the two arguments: 1
     * and 3 give the form for 1 filled with 1 and 3.
     */
    fun getTestDescription(currentTurn: Int, turnsCount: Int): String {
        return context.quantityString(
            R.plurals.common_attempt_number_fraction_text,
            currentTurn,
            currentTurn,
            turnsCount
        )
    }

    fun getCheckingDescription(): String {
        return context.string(R.string.common_test_results_under_check_text)
    }

    /**
     * questionCount is both the plural quantity and the printed value.
     */
    fun getInterviewDescription(questionCount: Int): String {
        return context.quantityString(
            R.plurals.common_details_question_count,
            questionCount,
            questionCount
        )
    }

    /**
     * Status codes 0 to 6 each select one fixed string resource. Any other value, including
     * negatives, falls through to an empty string, so callers get no error for unknown codes.
     */
    fun getEventStatusDescription(status: Int): String {
        val text = when (status) {
            0 -> context.getString(R.string.myteam_events_no_application_text)
            1 -> context.getString(R.string.myteam_events_under_consideration_text)
            2 -> context.getString(R.string.myteam_events_approved_text)
            // This one string comes from the core module's resources, not the myteam module's like
            // the others, so it must stay qualified with com.elberex.core.R.
            3 -> context.getString(com.elberex.core.R.string.myteam_events_waiting_for_attendance_confirmation_text)
            4 -> context.getString(R.string.myteam_events_participated_text)
            5 -> context.getString(R.string.myteam_events_declined_text)
            6 -> context.getString(R.string.myteam_events_missed_text)
            else -> ""
        }
        return text
    }

    fun getReportFilterTitleText(): String {
        return context.string(R.string.common_filters_widget_settings_text)
    }

    /**
     * Plain string resource with users before total, for example 4 and 10 in that order.
     */
    fun getMaterialsUsersPassed(users: Int, total: Int): String {
        return context.string(R.string.myteam_cource_all_usrs_passed_text, users, total)
    }

    /**
     * The label and the formatted start date are joined by one space through interpolation, not
     * through a resource template.
     */
    fun getEventStartDate(startDate: Long): String {
        return "${context.string(R.string.myteam_event_date_text)} ${timeHandler.getFormattedDate(startDate)}"
    }

    /**
     * The plural resource is taken from the core module's R class, with days as both the quantity
     * and the printed value.
     */
    fun getPassByDeadline(days: Int): String {
        return context.quantityString(com.elberex.core.R.plurals.myteam_materials_users_time_text, days, days)
    }

    /**
     * These question and comment strings come from the attestation module's R class, so that
     * module's resources must be available to this one.
     */
    fun getCommentTitle(): String {
        return context.string(
            com.elberex.attestation.R.string.tests_interview_question_comment_section_hint_text
        )
    }

    fun getCommentHint(): String {
        return context.string(com.elberex.attestation.R.string.tests_interview_comment_hint)
    }

    fun getOneAnswerText(): String {
        return context.string(com.elberex.attestation.R.string.common_test_question_choose_the_only_answer)
    }

    fun getMultipleAnswersText(): String {
        return context.string(com.elberex.attestation.R.string.common_text_choose_one_or_more_answer_variants_text)
    }

    fun getOpenQuestionText(): String {
        return context.string(com.elberex.attestation.R.string.tests_test_question_open_answer)
    }
}
