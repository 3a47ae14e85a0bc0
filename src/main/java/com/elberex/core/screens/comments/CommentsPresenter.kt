/*
 * Keeps the loaded comments, the server's total and a loading flag, and runs its work in
 * coroutines on the main dispatcher, moving to IO only for interactor calls. viewCreated starts
 * paging, and the adapter's last-row callback calls loadOlder again. onSendClick posts, then
 * clears the state and bumps a reload counter, so a page already in flight is dropped and paging
 * restarts. destroy cancels the scope, which drops unfinished requests.
 */
package com.elberex.core.screens.comments

import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.services.CodeException
import com.elberex.screens.types.base.presenter.Presenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import javax.inject.Inject

/**
 * The shared comments screen: shows the newest comments first (opened at a comment,
 * [CommentsArguments.commentId], that one), loads older ones when the list is scrolled to its end,
 * reports the new ones as read, and sends the user's comment, after which the comments are loaded
 * again from the newest.
 */
class CommentsPresenter @Inject constructor() :
    Presenter<Any, CommentsView, CommentsInteractor, CommentsArguments>(),
    CoroutineScope by CoroutineScope(Dispatchers.Main + Job()) {

    private var comments: List<ComponentData> = emptyList()
    /**
     * Null until the first page arrives; null also makes loadOlder ask from the start with no
     * offset.
     */
    private var totalCount: Int? = null
    private var isLoading = false
    /**
     * The comment to scroll to on the first page. It is cleared after sending, so the reloaded
     * list opens at row 0 (no row has a null id, so indexOfFirst gives -1, coerced to 0).
     */
    private var shownId: Int? = null
    /**
     * Counts sends; a load compares the value from before its request with the value after it to
     * notice that the list was reset meanwhile.
     */
    private var reloads = 0

    override fun viewCreated() {
        super.viewCreated()
        shownId = arguments?.commentId
        loadOlder()
    }

    /** Loads the page before the loaded comments; nothing while one loads or when all are loaded. */
    fun loadOlder() {
        val args = arguments ?: return
        // For example, with totalCount 45 and 45 comments loaded, nothing more is asked for.
        if (isLoading || totalCount?.let { comments.size >= it } == true) return
        isLoading = true
        launch {
            try {
                val first = totalCount == null
                val reload = reloads
                val (page, pagination) = withContext(Dispatchers.IO) {
                    // The offset is the number already loaded, e.g. 20 after a first page of 20.
                    interactor.getComments(args.contentType, args.id, if (first) null else comments.size, args.commentId)
                }
                // a comment was sent while this page came: the comments load again from the newest
                if (reload != reloads) {
                    isLoading = false
                    loadOlder()
                    return@launch
                }
                totalCount = pagination.totalCount
                comments = comments + page
                // not loading any more before the rows are bound: binding the last one asks for the next page
                isLoading = false
                // Only the first page scrolls, to the row of shownId or to 0 when it is not found;
                // later pages keep the current scroll.
                view.setItems(comments, if (first) comments.indexOfFirst { it.get<IdComponent>()?.id == shownId }.coerceAtLeast(0) else null)
                // An empty page may come before the newest one (while the count is not known yet).
                if (page.isEmpty() && comments.size < pagination.totalCount) loadOlder()
                val newIds = page.filter { it.contains(IsNewComponent) }.mapNotNull { it.get<IdComponent>()?.id }
                if (newIds.isNotEmpty()) {
                    // A failure to mark comments read is ignored, so the page stays shown.
                    runCatching { withContext(Dispatchers.IO) { interactor.sendIsNew(args.contentType, args.id, newIds) } }
                }
            } catch (e: Exception) {
                isLoading = false
                view.showError((e as? CodeException)?.code)
            }
        }
    }

    fun onSendClick(text: String) {
        val args = arguments ?: return
        if (text.isBlank()) return
        launch {
            try {
                val answer = withContext(Dispatchers.IO) { interactor.sendComment(args.contentType, args.id, null, text.trim()) }
                answer.error?.let { throw CodeException(it.code) }
                view.clearInput()
                shownId = null
                comments = emptyList()
                totalCount = null
                // If a page is still loading, the loadOlder below returns early; that load then
                // sees the changed counter and restarts paging itself.
                reloads++
                loadOlder()
            } catch (e: Exception) {
                view.showError((e as? CodeException)?.code)
            }
        }
    }

    override fun destroy() {
        cancel()
        super.destroy()
    }
}
