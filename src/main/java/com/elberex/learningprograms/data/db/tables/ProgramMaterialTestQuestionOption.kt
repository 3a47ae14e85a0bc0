package com.elberex.learningprograms.data.db.tables

import com.elberex.commonresources.data.api.Image
import java.io.Serializable

/** An option of a test question: a text ([mcqAnswer]) or a picture ([imageAnswer]), right or not. */
class ProgramMaterialTestQuestionOption(
    val id: Int = 0,
    val mcqAnswer: String? = null,
    val imageAnswer: Image? = null,
    val isCorrect: Boolean = false,
) : Serializable
