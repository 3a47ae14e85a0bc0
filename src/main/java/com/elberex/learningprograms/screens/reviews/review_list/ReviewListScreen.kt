package com.elberex.learningprograms.screens.reviews.review_list

import com.elberex.core.experemental.screens.AndroidScreen

/**
 * The reviews of a track or program (ReviewListArguments). Placeholder that shows nothing until
 * its view model and ReviewListAdapter join it (learning programs, part 2).
 */
class ReviewListScreen : AndroidScreen()
