package com.elberex.learningprograms.screens.test.grid_answers

import com.elberex.core.experemental.screens.AndroidScreen

/**
 * A test's results grid (LearningProgramsMaterialTestGridAnswersArguments). Placeholder that shows
 * nothing until its view, presenter and interactor join it (learning programs, part 2).
 */
class LearningProgramsMaterialTestGridAnswersScreen : AndroidScreen()
