package com.elberex.learningprograms.screens.video

import com.elberex.core.experemental.screens.AndroidScreen

/**
 * A program's video material (ProgramVideoScreenArguments). Placeholder that shows nothing: the
 * player's view, presenter and interactor join it with the video screens (learning programs,
 * part 2).
 */
class ProgramVideoAndroidScreen : AndroidScreen()
