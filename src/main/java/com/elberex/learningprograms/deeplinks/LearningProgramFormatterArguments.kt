/*
 * Carries the two ids a program's web link is built from.
 */
package com.elberex.learningprograms.deeplinks

class LearningProgramFormatterArguments(val moduleId: Int, val id: Int)
