package com.elberex.learningprograms.screens.interactions.video

import com.elberex.core.experemental.screens.AndroidScreen

/**
 * A video interaction clip (ProgramMaterialInteractionVideoScreenArguments). Placeholder that shows
 * nothing until its view and interactor join it (learning programs, part 2).
 */
class ProgramMaterialInteractionVideoScreen : AndroidScreen()
