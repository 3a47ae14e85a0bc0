/*
 * Turns resource ids into ready-to-show text for screens: plain strings, plurals with their
 * counts, and a few built values. Most methods call the context's string and quantityString
 * helpers. The web link reads the branding from the configuration service, and date text is
 * delegated to the time handler. Neither service keeps state here between calls.
 */
package com.elberex.core.providers

import android.content.Context
import com.elberex.core.R
import com.elberex.core.app.BaseApp
import com.elberex.core.quantityString
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.string

class StringProvider constructor(private val context: Context) {
    /**
     * Both services are looked up in the application assembly when the provider is built, so
     * BaseApp must be set up first.
     */
    private val configurationManager =
        BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)

    private val timeHandler =
        BaseApp.getApplication().assembly.getInstance(ElberexTimeHandler::class.java)

    fun getRegistrationButtonName() =
        context.string(R.string.auth_registration_button)

    fun getRegistrationButtonDescription() =
        context.string(R.string.auth_register_hint_text)

    /**
     * The count is passed twice to quantityString, once to pick the plural form and once as the
     * number filled into the text.
     */
    fun getResultsWidgetTitle(count: Int) =
        context.quantityString(R.plurals.achievements_scores, count, count)

    fun getTextCertificateReceivedDate() =
        context.string(R.string.common_certificate_received_date_text)

    fun getStartText() =
        context.string(R.string.learn_course_start_button)

    fun getAgainText() =
        context.string(R.string.learn_course_pass_again_button)

    fun getDetailsText() =
        context.string(R.string.common_details_final_test_button)

    fun getTitleLoginText() =
        context.string(R.string.auth_screen_authorization_hint_text)

    /**
     * Appends getLineBreak, so the text is followed by a blank line before whatever the caller
     * adds next; for 70 the resource's placeholder receives "70".
     */
    fun getMinimalPassText(minPercentToPass: Int?) =
        context.string(R.string.common_from_d_to_pass_text, minPercentToPass.toString()) + getLineBreak()

    fun getAttemptsCountText(attemptsCount: Int) =
        context.quantityString(
            R.plurals.common_d_attempts_left_text,
            attemptsCount,
            attemptsCount
        )

    fun getExitText() =
        context.string(R.string.common_exit_button)

    fun getPointNumberText(finalTestResult: Int) =
        context.quantityString(R.plurals.common_point_number_text, finalTestResult, finalTestResult)

    fun getPercentText(percent: Int) =
        context.string(R.string.learn_final_test_details_popup_title, percent)

    fun getTestTitleText() =
        context.string(R.string.learn_final_test_chck_knwge_alert_title)

    fun getCheckYourKnowledge() =
        context.string(R.string.learn_final_test_chck_knwge_alert_text)

    fun getWebLink(): String {
        val scheme = context.string(R.string.config_web_scheme)
        val domain =
            configurationManager.configuration.branding?.domain ?: context.string(R.string.config_web_host_name)
        return java.lang.String.format("%s://%s", scheme, domain)
    }

    /**
     * Unlike getWebLink, this ignores branding and always joins the scheme and host name
     * resources.
     */
    fun getContentWebLink(): String {
        val scheme = context.string(R.string.config_web_scheme)
        val domain = context.string(R.string.config_web_host_name)
        return java.lang.String.format("%s://%s", scheme, domain)
    }

    fun getLastDateText(): String {
        return context.string(R.string.common_last_contacted_text)
    }

    fun getEnter(): String = context.string(R.string.auth_screen_authorization_hint_text)

    fun getEnterWithHelp() = context.string(R.string.auth_enter_using_colon_text)

    fun getNoAttemptsText() = context.string(R.string.common_no_attempts_left_text)

    fun getDateAndHourString(time: Long): String =
        timeHandler.getDateWithTimeFirst(context, time)

    fun getTestTitle(): String = context.getString(R.string.tests_test_tab)

    fun getLineBreak() = "\n\n"

    fun getInterviewTitle(): String = context.getString(R.string.tests_interview_tab)

    /**
     * The getter builds a new list on each read. The order is bytes, kilobytes, megabytes,
     * gigabytes, so callers that index by unit step rely on it staying that way.
     */
    val sizeUnitList: List<String> get() =
        listOf(
            context.string(R.string.common_b_unit),
            context.string(R.string.common_kb_unit),
            context.string(R.string.common_mb_unit),
            context.string(R.string.common_gb_unit)
        )

    fun getNotPassedDeadline() = context.string(R.string.common_not_passed_in_the_deadline_text)

    /**
     * Fills the resource template with java.lang.String.format instead of passing endDate to the
     * string helper as getPassByDeadline does.
     */
    fun getUntil(endDate: String) =
        java.lang.String.format(context.string(R.string.common_until_s_text), endDate)

    fun getNotPassedDeadlineLowerCase() =
        context.string(R.string.common_not_passed_in_the_deadline_text)

    fun getPassedDeadline() = context.string(R.string.common_passed_in_the_deadline_text)

    fun getPassedDeadlineLowerCase() =
        context.string(R.string.common_passed_in_the_deadline_lowercase_text)

    fun getPassByDeadline(endDate: String) =
        context.string(R.string.common_pass_by_date_text, endDate)

    /**
     * The Long is narrowed with toInt only to choose the plural form, while the full Long is the
     * value formatted. Values outside the Int range wrap when they are narrowed.
     */
    fun getCountDays(count: Long) =
        context.quantityString(R.plurals.common_d_days_text, count.toInt(), count)

    fun getCountHours(count: Long) =
        context.quantityString(R.plurals.common_d_hours_text, count.toInt(), count)

    fun getCountMinutes(count: Long) =
        context.quantityString(R.plurals.common_seconds_number_text_who, count.toInt(), count)

    fun getCountSeconds(count: Long) =
        context.quantityString(R.plurals.common_seconds_number_text, count.toInt(), count)

    fun getMinutes(time: Int) =
        context.quantityString(R.plurals.common_seconds_number_text_who, time, time)

    fun getDownloading(downloaded: String, allSize: String) =
        context.string(R.string.common_download_progress_text, downloaded, allSize)

    fun getDownloadingWithQuality(downloaded: String, allSize: String, quality: String) =
        context.string(R.string.common_download_progress_sd_hd_text, downloaded, allSize, quality)

    /**
     * Puts the number and a space in front of the plural text; for 4 the result starts with "4 ",
     * followed by the plural form chosen for 4.
     */
    fun getSMaterials(n: Int): String {
        return n.toString() + " " + context.quantityString(
            R.plurals.common_materials_plural_text,
            n,
            n
        )
    }

    fun getRequired() = context.string(R.string.common_is_compulsory_text)

    /**
     * correctAnswers chooses the plural form, and both numbers are format arguments. For 3 of 10,
     * the form for 3 is filled with 3 and 10.
     */
    fun getPointsFromPointsText(correctAnswers: Int, questionsCount: Int): String =
        context.quantityString(
            R.plurals.common_point_number_fraction_text,
            correctAnswers,
            correctAnswers,
            questionsCount
        )
}
