package com.elberex.learningprograms.screens.learning_items_list.model

/** A group of search results of one [type], [count] results in all. */
data class LearningSearchGroupUiModel(val type: String, val count: Int)
