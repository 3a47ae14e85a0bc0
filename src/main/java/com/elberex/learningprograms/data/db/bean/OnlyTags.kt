package com.elberex.learningprograms.data.db.bean

/** Only the tags of the programs, not the programs. */
object OnlyTags : LearningProgramsFilter
