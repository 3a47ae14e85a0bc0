package com.elberex.learningprograms.screens.learning_items_list.model

import com.elberex.categories.data.model.CategoryModel
import com.elberex.learningprograms.data.models.LearningItemModel
import kotlinx.coroutines.flow.Flow

/** A category row of the catalogue; its items arrive through [items], one flow per category. */
class LearningCategoryUiModel(
    val category: CategoryModel,
    val items: Flow<List<LearningItemModel>>,
)
