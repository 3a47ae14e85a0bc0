package com.elberex.learningprograms.data.db.tables

import java.io.Serializable

/** The category a program is in. */
class LearningProgramCategory(
    val id: Int = 0,
    val name: String = "",
    val order: Int = 0,
) : Serializable
