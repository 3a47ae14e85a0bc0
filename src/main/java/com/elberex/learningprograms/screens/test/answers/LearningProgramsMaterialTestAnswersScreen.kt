package com.elberex.learningprograms.screens.test.answers

import com.elberex.core.experemental.screens.AndroidScreen

/**
 * A test's answers (LearningProgramsMaterialTestAnswersArguments). Placeholder that shows nothing
 * until the test screens join it (learning programs, part 2).
 */
class LearningProgramsMaterialTestAnswersScreen : AndroidScreen()
