package com.elberex.learningprograms.screens.details_trajectory.model

/** The comments badge of an item: [count] comments in all, [isNewCount] of them new to the user. */
data class CommentsUiModel(val count: Int, val isNewCount: Int)
