/*
 * Builds the shareable web link of a program from its module and program ids.
 */
package com.elberex.learningprograms.deeplinks

import com.elberex.parser.createCompanyWebUrl

/**
 * Writes the web link of a learning program, "lp/{moduleId}/{programId}", which
 * [LearningProgramUrlConverter] reads back.
 */
class LearningProgramFormatter {
    /**
     * The link uses the converter's own section constant, followed by both ids as decimal strings.
     */
    fun formatWebUrl(args: LearningProgramFormatterArguments): String =
        createCompanyWebUrl(LearningProgramUrlConverter.LEARNING_PROGRAMS_SECTION, args.moduleId.toString(), args.id.toString())
}
