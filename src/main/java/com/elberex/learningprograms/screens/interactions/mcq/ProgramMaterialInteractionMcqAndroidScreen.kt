package com.elberex.learningprograms.screens.interactions.mcq

import com.elberex.core.experemental.screens.AndroidScreen

/**
 * A multiple-choice or drag-and-drop interaction of a video (ProgramMaterialInteractionMcqArguments).
 * Placeholder that shows nothing until the interaction screens join it (learning programs, part 2).
 */
class ProgramMaterialInteractionMcqAndroidScreen : AndroidScreen()
