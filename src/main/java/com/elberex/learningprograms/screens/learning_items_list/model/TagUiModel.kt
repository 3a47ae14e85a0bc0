package com.elberex.learningprograms.screens.learning_items_list.model

import com.elberex.categories.data.model.TagModel

/** A tag chip; [isSelected] when it is the tag the list is filtered by. */
data class TagUiModel(val tag: TagModel, val isSelected: Boolean)
