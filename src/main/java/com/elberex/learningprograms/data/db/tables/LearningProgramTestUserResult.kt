package com.elberex.learningprograms.data.db.tables

import java.io.Serializable

/** The user's answer to one question of a test attempt and whether it was right. */
class LearningProgramTestUserResult(
    val questionId: Int = 0,
    val isCorrect: Boolean = false,
    val points: Int = 0,
) : Serializable
