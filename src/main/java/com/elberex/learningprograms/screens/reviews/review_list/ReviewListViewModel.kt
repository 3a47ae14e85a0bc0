/*
 * Keeps one paged list of an item's reviews: start resets to page 1, and loadMore fetches the page
 * held in nextPage on the IO dispatcher. Page 1 replaces the list with a head row built from the
 * response summary plus its reviews and records the user's own mark; later pages are appended. The
 * next page number comes from the response meta, and a null value stops further loading. A failure
 * only sets error and leaves the list as it was.
 */
package com.elberex.learningprograms.screens.reviews.review_list

import androidx.lifecycle.viewModelScope
import com.elberex.categories.data.successOrThrow
import com.elberex.core.data.user.UserStorage
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.learningprograms.data.api.LearningReviewsApi
import com.elberex.learningprograms.data.api.response.ReviewsPageDto
import com.elberex.learningprograms.data.models.CommonReviewModel
import com.elberex.learningprograms.data.models.ReviewHeadModel
import com.elberex.learningprograms.data.models.ReviewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The reviews of an item, page by page: the head (the marks' summary and what the user may do)
 * and the reviews loaded so far in [items]; [loadMore] loads the next page once the list reaches
 * its end.
 */
class ReviewListViewModel(
    private val api: LearningReviewsApi,
    private val userStorage: UserStorage,
) : ElberexViewModel() {

    val items = MutableStateFlow<List<CommonReviewModel>>(emptyList())
    val error = MutableStateFlow<Throwable?>(null)

    private lateinit var arguments: ReviewListArguments
    /**
     * Null once the last page is loaded; loadMore then returns without a request.
     */
    private var nextPage: Int? = 1
    /**
     * Blocks a second request while one is running; it is cleared after both success and failure.
     */
    private var loading = false
    private var myMark: Int? = null

    /** Loads the first page of [arguments]' reviews (again, after a review was changed). */
    fun start(arguments: ReviewListArguments) {
        this.arguments = arguments
        nextPage = 1
        items.value = emptyList()
        loadMore()
    }

    fun loadMore() {
        val page = nextPage ?: return
        if (loading) return
        loading = true
        viewModelScope.launch {
            runCatching {
                withContext(Dispatchers.IO) { api.getReviews(arguments.contentType, arguments.itemId, page).successOrThrow() }
            }.onSuccess { dto ->
                nextPage = dto.meta?.nextPage()
                if (page == 1) myMark = dto.summary?.myMark
                val reviews = dto.reviews.orEmpty().map(::toModel)
                // For example, page 1 with three reviews gives four rows (the head, then three
                // reviews); page 2 with two more makes six.
                items.value = if (page == 1) listOf(head(dto.summary)) + reviews else items.value + reviews
            }.onFailure { error.value = it }
            loading = false
        }
    }

    private fun head(summary: ReviewsPageDto.Summary?): ReviewHeadModel {
        // marks holds the counts for marks 1 to 5 in order, and a missing entry counts as 0, so
        // [12, 3] gives 1→12, 2→3 and 0 for marks 3 to 5.
        val marks = summary?.marks.orEmpty()
        return ReviewHeadModel(
            isPassedProgram = arguments.isFinishedEntity,
            isFeedbackAvailable = arguments.isFeedbackAvailable,
            isUserCommented = summary?.myMark != null,
            averageMark = summary?.average ?: 0.0,
            count = summary?.count ?: 0,
            allocation = (1..5).map { ReviewHeadModel.MarkCount(it, marks.getOrNull(it - 1) ?: 0) },
        )
    }

    /**
     * Missing dates become 0 and updatedAt falls back to createdAt; isCurrentUser compares the
     * review's user with the stored user's id.
     */
    private fun toModel(item: ReviewsPageDto.Item) = ReviewModel(
        entityId = item.entityId,
        userId = item.userId,
        userName = item.userName,
        image = item.image,
        mark = item.mark,
        comment = item.comment,
        status = item.status,
        createdAt = item.createdAt ?: 0,
        updatedAt = item.updatedAt ?: item.createdAt ?: 0,
        isHided = item.isHidden == true,
        isCurrentUser = item.userId == userStorage.user.id,
    )

    /** The user's own mark, for changing the review. */
    fun userMark(): Float = myMark?.toFloat() ?: 1f
}
