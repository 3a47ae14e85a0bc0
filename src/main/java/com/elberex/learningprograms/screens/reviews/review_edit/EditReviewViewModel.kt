/*
 * Runs each review request through one private helper that first emits Loading to a shared flow
 * and then the call's outcome: Success with the loaded review, SendSuccess after a send, or Error
 * with the thrown exception. The flow replays its last value, so a collector that subscribes after
 * a request finished still sees the current state.
 */
package com.elberex.learningprograms.screens.reviews.review_edit

import androidx.lifecycle.viewModelScope
import com.elberex.categories.data.successOrThrow
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.learningprograms.data.api.LearningReviewsApi
import com.elberex.learningprograms.data.api.response.ReviewDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Loads the user's review of an item and sends a new one; each step ends in [dataFlow]. */
class EditReviewViewModel(private val api: LearningReviewsApi) : ElberexViewModel() {

    sealed class Result {
        object Loading : Result()
        class Success(val data: ReviewDto) : Result()
        object SendSuccess : Result()
        class Error(val t: Throwable) : Result()
    }

    val dataFlow = MutableSharedFlow<Result>(replay = 1)

    fun getReviewData(entityId: Int, contentType: String, isAnotherUserFeedbackAvailable: Boolean) = run(
        { api.getMyReview(contentType, entityId).successOrThrow() }, { Result.Success(it) }
    )

    /**
     * An empty comment is sent as null, so a mark with no text carries no comment.
     */
    fun sendReview(entityId: Int, contentType: String, mark: Int, comment: String) = run(
        { api.sendReview(ReviewDto(contentType, entityId, mark, comment.takeIf { it.isNotEmpty() })).successOrThrow() },
        { Result.SendSuccess }
    )

    /**
     * The call runs on the IO dispatcher; any exception it throws, including one from
     * successOrThrow, becomes Result.Error instead of escaping the coroutine.
     */
    private fun <T> run(call: suspend () -> T, result: (T) -> Result) {
        viewModelScope.launch {
            dataFlow.emit(Result.Loading)
            dataFlow.emit(
                runCatching { withContext(Dispatchers.IO) { call() } }.fold(result) { Result.Error(it) }
            )
        }
    }
}
