/*
 * Each property resolves its string resource through the context on every read; nothing is cached,
 * so every caller gets a fresh lookup. The texts fall into four groups. The first covers the
 * update and availability prompts shown when materials need a newer app version. The second is the
 * review screen's visibility notes and its five mark labels. The third holds the question-type
 * hints of a test, and the last is the results grid title.
 */
package com.elberex.learningprograms.services

import android.content.Context
import com.elberex.learning_programs.R
import javax.inject.Inject

/** The texts of the learning programs' sheets and review screens. */
class LearningProgramStringProvider @Inject constructor(private val context: Context) {
    /**
     * Texts of the update sheet: its message and its two buttons.
     */
    val updateAppText: String get() = context.getString(R.string.lp_update_app_text)
    val updateText: String get() = context.getString(R.string.lp_update_button)
    val confirmText: String get() = context.getString(R.string.lp_confirm_button)
    /**
     * Notes on materials that this app version cannot open yet, plus the button that downloads
     * only those it can open.
     */
    val materialWillBeAvailableInNewVersionText: String get() = context.getString(R.string.lp_material_in_new_version_text)
    val materialWillBeAvailableInNextVersionsText: String get() = context.getString(R.string.lp_material_in_next_versions_text)
    val notAllMaterialAvailableInCurrentVersion: String get() = context.getString(R.string.lp_not_all_materials_in_version_text)
    val downloadAvailableMaterialsText: String get() = context.getString(R.string.lp_download_available_materials_button)
    val someMaterialsNotAvailableText: String get() = context.getString(R.string.lp_some_materials_not_available_text)
    val fixInNearTimeText: String get() = context.getString(R.string.lp_fix_in_near_time_text)
    /**
     * The two visibility notes: one for a review every user sees, and one for a review only the
     * administrator sees.
     */
    val allUsersWillSeeText: String get() = context.getString(R.string.lp_review_all_users_will_see_text)
    val onlyAdminWillSeeText: String get() = context.getString(R.string.lp_review_only_admin_will_see_text)
    /**
     * The five mark labels, from terrible to great.
     */
    val reviewTerribleText: String get() = context.getString(R.string.lp_review_terrible_text)
    val reviewBadText: String get() = context.getString(R.string.lp_review_bad_text)
    val reviewOKText: String get() = context.getString(R.string.lp_review_ok_text)
    val reviewGoodText: String get() = context.getString(R.string.lp_review_good_text)
    val reviewGreatText: String get() = context.getString(R.string.lp_review_great_text)
    /**
     * These four resolve resources whose names belong to certification, common and test strings
     * rather than to this module's own names.
     */
    val commentAnswerHint: String get() = context.getString(R.string.certification_answer_hint)
    val oneAnswerText: String get() = context.getString(R.string.common_test_question_choose_the_only_answer)
    val multipleAnswersText: String get() = context.getString(R.string.common_text_choose_one_or_more_answer_variants_text)
    val openQuestionText: String get() = context.getString(R.string.tests_test_question_open_answer)
    /** The title of a test's results grid. */
    val questionsString: String get() = context.getString(R.string.attestation_questions_title)
}
