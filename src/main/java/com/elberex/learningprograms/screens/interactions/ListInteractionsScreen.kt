package com.elberex.learningprograms.screens.interactions

import com.elberex.core.experemental.screens.AndroidScreen

/**
 * The interactions of a video material (ListInteractionsScreenArguments). Placeholder that shows
 * nothing until the interaction screens join it (learning programs, part 2).
 */
class ListInteractionsScreen : AndroidScreen()
