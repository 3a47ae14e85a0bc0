package com.elberex.learningprograms.data.db.bean

/** Only the programs of category [categoryId]. */
data class ByCategory(val categoryId: Int) : LearningProgramsFilter
