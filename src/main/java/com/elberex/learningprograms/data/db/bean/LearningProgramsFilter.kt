package com.elberex.learningprograms.data.db.bean

/** What a read of a module's programs is narrowed to, or how it is converted ([OnlyTags]). */
sealed interface LearningProgramsFilter
