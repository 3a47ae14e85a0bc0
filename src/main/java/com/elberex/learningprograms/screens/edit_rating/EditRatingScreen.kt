package com.elberex.learningprograms.screens.edit_rating

import com.elberex.core.experemental.screens.AndroidScreen

/**
 * Rating a program (EditRatingScreenArguments). Placeholder that shows nothing until the reviews
 * screens join it (learning programs, part 2).
 */
class EditRatingScreen : AndroidScreen()
