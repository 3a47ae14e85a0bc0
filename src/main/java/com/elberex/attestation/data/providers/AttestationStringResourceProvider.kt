/*
 * Reads the module's fixed texts from string resources through the application context. Every
 * property reads its string again on each access.
 */
package com.elberex.attestation.data.providers

import android.content.Context
import com.elberex.attestation.R
import com.elberex.screens.android.di.AppContext
import javax.inject.Inject

/** The attestation modules' texts that are not on a screen's layout. */
class AttestationStringResourceProvider @Inject constructor(@AppContext private val context: Context) {

    /** The title of a results grid. */
    val questionsString: String
        get() = context.getString(R.string.attestation_questions_title)

    /**
     * These four texts label a question by how it is answered: one option, several options, free
     * text, and the hint in the answer field.
     */
    val oneAnswerText: String
        get() = context.getString(R.string.common_test_question_choose_the_only_answer)

    val multipleAnswersText: String
        get() = context.getString(R.string.common_text_choose_one_or_more_answer_variants_text)

    val openQuestionText: String
        get() = context.getString(R.string.tests_test_question_open_answer)

    val commentAnswerHint: String
        get() = context.getString(R.string.certification_answer_hint)
}
