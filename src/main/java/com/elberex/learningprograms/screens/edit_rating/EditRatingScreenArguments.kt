package com.elberex.learningprograms.screens.edit_rating

import com.elberex.screens.ScreenArguments

/** Rating program [learningProgramId] starting from [rating]; [isChangeAssessments] when the user changes a rating given before. */
class EditRatingScreenArguments(val rating: Float, val learningProgramId: Int, val isChangeAssessments: Boolean) : ScreenArguments
