package com.elberex.learningprograms.screens.test.process

import com.elberex.core.experemental.screens.AndroidScreen

/**
 * Taking a test of a program (ProgramMaterialTestArguments). Placeholder that shows nothing until
 * its view, presenter and interactor join it (learning programs, part 2).
 */
class ProgramMaterialTestScreen : AndroidScreen()
