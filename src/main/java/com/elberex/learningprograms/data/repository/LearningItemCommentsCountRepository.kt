/*
 * Reads an item's comment counts through LearningItemsRepository.getItem and turns them into a
 * CommentsUiModel.
 */
package com.elberex.learningprograms.data.repository

import com.elberex.learningprograms.data.LearningItemId
import com.elberex.learningprograms.screens.details_trajectory.model.CommentsUiModel
import javax.inject.Inject

/**
 * The comment counts of a learning item, as the last sync of the module's items brought them;
 * null when the item is not stored or takes no comments.
 */
class LearningItemCommentsCountRepository @Inject constructor(private val repository: LearningItemsRepository) {

    /**
     * The item id is built from contentType and id. A missing item, missing comments or commenting
     * switched off each end the chain with null.
     */
    suspend fun get(moduleId: Int, contentType: String, id: Int): CommentsUiModel? =
        repository.getItem(moduleId, LearningItemId.get(contentType, id))?.comments
            ?.takeIf { it.allowCommenting }
            ?.let { CommentsUiModel(it.countComments, it.countNewComments) }
}
