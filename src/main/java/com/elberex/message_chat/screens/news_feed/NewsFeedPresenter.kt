/*
 * Drives a paged news feed. The list's paging requests arrive in onLoadPage, which fetches a page
 * through the interactor on an IO thread and, on the main thread, either replaces the list for
 * page 1 or appends to it. Row actions (remove, like, survey answer, file open or download,
 * comments, edit, image) send analytics events and go through the interactor or router, then
 * report results to the view. Events from NewsEventBus re-fetch or patch single rows by adapter
 * position. Each time the screen is shown, the module's unread marker is cleared and paging
 * restarts, so every visit reloads from the first page.
 */
package com.elberex.message_chat.screens.news_feed

import com.elberex.commonresources.data.api.Image
import com.elberex.core.app.BaseApp
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.events.AppEvent
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.CoreEvents
import com.elberex.core.getModuleConfiguration
import com.elberex.core.screens.IsNewListener
import com.elberex.core.services.OnLoadPageFinishCallback
import com.elberex.core.services.OnRequestPageListener
import com.elberex.core.services.analytics.MessagesAnalyticService
import com.elberex.message_chat.MessagesChatAndroidRouter
import com.elberex.message_chat.screens.news_feed.adapter.NewsDisplayItem
import com.elberex.message_chat.screens.news_feed.data.News
import com.elberex.message_chat.screens.news_feed.data.NewsCommentsChanged
import com.elberex.message_chat.screens.news_feed.data.NewsCommentsReaded
import com.elberex.message_chat.screens.news_feed.data.NewsEventBus
import com.elberex.message_chat.screens.news_feed.data.NewsItem
import com.elberex.message_chat.screens.news_feed.data.NewsUpdatedEvent
import com.elberex.message_chat.screens.news_feed.data.UploadedFile
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.screen.list.ListPresenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

/**
 * Only the analytics service and the news event bus are injected here; view, router and interactor
 * are used through the ListPresenter base.
 */
class NewsFeedPresenter @Inject constructor(
    private val analyticsService: MessagesAnalyticService,
    private val eventBus: NewsEventBus
) : ListPresenter<MessagesChatAndroidRouter,
        NewsFeedView,
        NewsFeedInteractor,
        ScreenArguments>(),
    AppEventListener,
    OnRequestPageListener {

    private var isNewListener: IsNewListener? = null
    /**
     * This is resolved from the application assembly while the presenter is constructed, so
     * BaseApp must already be set up by then. It is used only to broadcast the unread-state change
     * in clearIsNew.
     */
    private val appEventBus = BaseApp.getApplication().assembly.getInstance(AppEventBus::class.java)
    /**
     * This collects every id passed to saveNotNewIds and is never cleared, so each call resends
     * all ids seen so far. For example, calls with [1, 2] and then [3] send {1, 2} and then {1, 2,
     * 3}. Because it is a set, a repeated id is sent only once.
     */
    private val droppedNewIds = mutableSetOf<Int>()

    /**
     * Registers for NewsEventBus events so edits or comment changes made on other screens refresh
     * the matching row here, until the screen is destroyed.
     */
    override fun viewCreated() {
        super.viewCreated()
        analyticsService.sendNewsTabOpenEvent()
        eventBus.addListener(this)
    }

    override fun destroy() {
        // Unregistering before the base teardown stops bus events from reaching updateSingleItem
        // after the presenter is destroyed.
        eventBus.removeListener(this)
        super.destroy()
    }

    override fun showed() {
        super.showed()
        // FAB visibility is rechecked on each show. A successful page load can show it again for a
        // boss, and a failed first page hides it.
        if (interactor.isUserBoss()) {
            view.showFab()
        } else {
            view.hideFab()
        }
        // Showing the screen clears unread markers and restarts paging, so the list is rebuilt
        // from page 1 on every visit.
        refresh()
    }

    /**
     * Each branch of the subscriber below calls onLoadCallback exactly once: onLoadPageFinished on
     * success, and onLoadPageError on a throwable or on a response without a success payload.
     */
    override fun onLoadPage(page: Int, onLoadCallback: OnLoadPageFinishCallback) {
        addDisposable(interactor.getNews(page = page)
            .doOnSubscribe { view.fadeInProgress() }
            .doFinally { view.fadeOutProgress() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe { t1: BaseElberexBean<News, Any>?, t2: Throwable? ->
                when {
                    t2 != null -> {
                        // A failure on the first page empties the list and hides the FAB, so no
                        // stale rows stay on screen. On later pages, rows that are already loaded
                        // are kept.
                        if (page == 1) {
                            view.setData(listOf())
                            view.hideFab()
                        }
                        onLoadCallback.onLoadPageError()
                        view.showNetworkError()
                    }
                    // A response without a success payload is reported to the paging callback
                    // as an error.
                    t1?.success != null -> {
                        // Every mapped row starts collapsed. isMine is true when the owner's id
                        // equals the current user id.
                        val newsData = t1.success!!.news.map {
                            NewsDisplayItem(
                                id = it.id,
                                user = it.owner,
                                body = it.body,
                                isExpanded = false,
                                isNew = it.isNew,
                                createdAt = it.createdAt,
                                updatedAt = it.updatedAt,
                                editedAt = it.editedAt,
                                views = it.views,
                                likes = it.likes,
                                isLiked = it.isLiked,
                                comments = it.comments,
                                newComments = it.newComments,
                                isMine = it.owner.id == interactor.getCurrentUserId()
                            )
                        }
                        // Page 1 replaces the whole list, and later pages are appended to it.
                        if (page == 1) {
                            view.setData(newsData)
                        } else {
                            view.addAll(newsData)
                        }
                        if (interactor.isUserBoss()) view.showFab()
                        // The last-page flag is true only when the page number equals pagesCount.
                        // For example, page 3 of 3 gives true, while page 2 of 3 or page 4 of 3
                        // gives false.
                        onLoadCallback.onLoadPageFinished(page == t1.success!!.meta.pagesCount)
                    }
                    else -> {
                        onLoadCallback.onLoadPageError()
                        view.showNetworkError()
                    }
                }
            }
        )
    }

    fun setIsNewListener(listener: IsNewListener) {
        this.isNewListener = listener
    }

    override fun onRefresh() {
        refresh()
    }

    fun scrollToCurrent(position: Int) {
        view.scrollToCurrent(position)
    }

    fun onCreateItemClick() {
        // This passes -1 for both the item id and the position, whereas onEditItemClick passes a
        // real id and adapter position.
        router.startEditScreen(-1, -1)
    }

    fun onRemoveItemClick(pos: Int, itemId: Int) {
        addDisposable(interactor.removeItem(itemId)
            .doOnSubscribe { view.fadeInProgress() }
            .doFinally { view.fadeOutProgress() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe { t1: BaseElberexBean<Any, Any>?, t2: Throwable? ->
                when {
                    // An error body counts as a failure even when the request itself completed.
                    // When the response is null and there is no throwable, neither branch runs and
                    // only the progress indicator is hidden.
                    t2 != null || t1?.error != null -> {
                        view.showRemoveItemError()
                    }
                    t1 != null -> {
                        // The row is removed by its adapter position at the time of the click, so
                        // pos must still point at the same item when the response arrives.
                        view.removeItemfromList(pos)
                    }
                }
            })
    }

    fun onEditItemClick(itemId: Int, position: Int) {
        router.startEditScreen(itemId = itemId, itemPosition = position)
    }

    fun onSurveyAnswerClick(displayItem: NewsDisplayItem, answerId: Int, adapterPosition: Int) {
        analyticsService.sendNewsSurveyAnswerClickEvent()
        addDisposable(interactor.sendSurveyResult(displayItem.id, answerId)
            .doOnSubscribe { view.fadeInProgress() }
            .doFinally { view.fadeOutProgress() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe { t1: BaseElberexBean<NewsItem, Any>?, t2: Throwable? ->
                when {
                    t2 != null -> {
                        view.showNetworkError()
                    }
                    t1?.success != null -> {
                        // Only the body is taken from the returned item, and other display fields
                        // keep their old values. updateFields runs on the display item before the
                        // row at adapterPosition is redrawn.
                        displayItem.body = t1.success!!.body
                        displayItem.updateFields()
                        view.updateView(adapterPosition)
                    }
                }
            })
    }

    fun onShowImageClick(image: UploadedFile) {
        analyticsService.sendNewsImageShowEvent()
        router.startFullImageScreen(Image(image.url))
    }

    /**
     * Unread markers are cleared before the page counter is reset, and both happen on show and on
     * pull-to-refresh.
     */
    private fun refresh() {
        clearIsNew()
        view.resetPage()
    }

    fun onFileItemClick(file: UploadedFile) {
        // A file that is already downloaded is opened from its local path. Otherwise the download
        // path runs, which checks free space first.
        if (interactor.isFileDownloaded(file)) {
            analyticsService.sendNewsDocOpenEvent()
            view.openFile(interactor.getFileDownloadedPath(file))
        } else {
            analyticsService.sendNewsDocDownloadEvent()
            onDownloadClick(file)
        }
    }

    private fun onDownloadClick(file: UploadedFile) {
        // On a shortage the view shows an error and is never asked to save the file.
        if (!interactor.hasFreeSpace(file.size)) {
            view.showNoFreeSpaceError()
            return
        }

        view.saveToLocalStorage(file = file)
    }

    fun onDownload(file: UploadedFile) {
        // Success is judged only by the absence of a throwable; the loaded value itself is
        // ignored.
        addDisposable(interactor.loadFile(file)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { addDisposable(it) }
            .subscribe { _, t2 -> if (t2 == null) view.showSuccessDownload() else view.showNetworkError() }
        )
    }

    fun onCollapceCardClick() {
        analyticsService.sendNewsItemCollapseEvent()
    }

    fun onExpandCardClick() {
        analyticsService.sendNewsItemExpandEvent()
    }

    fun onCommentClick(newsId: Int, position: Int, hasNewComments: Boolean) {
        analyticsService.sendViewCommentsClickEvent()
        router.startNewsCommetsScreen(newsId = newsId, itemPosition = position, hasNewComments = hasNewComments)
    }

    fun onLikeClick(id: Int, callback: () -> Unit) {
        analyticsService.sendLikeClickEvent()
        addDisposable(interactor.toggleLike(id = id)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe { t1: BaseElberexBean<Any, Any>?, t2: Throwable? ->
                when {
                   // The callback runs only when a success payload arrives, so the caller's like
                   // state changes only after the server accepts the toggle. On an error the
                   // callback is never invoked.
                   t2 != null || t1?.error != null -> {
                       view.showNetworkError()
                   }
                   t1?.success != null -> {
                       callback.invoke()
                   }
               }
            }
        )
    }

    fun saveNotNewIds(listIds: List<Int>) {
        droppedNewIds.addAll(listIds)
        // After addAll, the set can be empty only if it was empty before and listIds was empty, so
        // an empty first call sends no request.
        if (droppedNewIds.isNotEmpty()) {
            // The request result is not used; this subscribe has no success or error handler.
            addDisposable(interactor.sendNotNew(droppedNewIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe())
        }
    }

    /**
     * Re-fetches one item by id and replaces the row at position. The row is rebuilt the same way
     * as in onLoadPage, so it comes back collapsed.
     */
    private fun updateSingleItem(position: Int, id: Int) {
        addDisposable(
            interactor.getItem(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { t1: BaseElberexBean<NewsItem, Any>?, t2: Throwable? ->
                    when {
                        t2 != null || t1?.error != null -> {
                            view.showNetworkError()
                        }
                        t1?.success != null -> {
                            // The field mapping matches onLoadPage. If a new field is added there,
                            // it must be added here too, or refreshed rows will differ from paged
                            // ones.
                            val item = NewsDisplayItem(
                                id = t1.success!!.id,
                                user = t1.success!!.owner,
                                body = t1.success!!.body,
                                isExpanded = false,
                                isNew = t1.success!!.isNew,
                                createdAt = t1.success!!.createdAt,
                                updatedAt = t1.success!!.updatedAt,
                                editedAt = t1.success!!.editedAt,
                                views = t1.success!!.views,
                                likes = t1.success!!.likes,
                                isLiked = t1.success!!.isLiked,
                                comments = t1.success!!.comments,
                                newComments = t1.success!!.newComments,
                                isMine = t1.success!!.owner.id == interactor.getCurrentUserId()
                            )
                            view.updateSingleItem(item, position)
                        }
                    }
               }
        )
    }

    private fun clearIsNew() {
        interactor.clearIsNew()
        // IsNewChanged carries this module's configuration id and is fired on the UI thread, so
        // listeners elsewhere can update this module's unread marker.
        val id = this.getModuleConfiguration().id
        appEventBus.fireEventOnUiThread(CoreEvents.IsNewChanged(id))
    }

    /**
     * Edits and comment-count changes both re-fetch the row at the event's position. A
     * comments-read event only clears the new-comments mark at its position, with no request. Any
     * other event type is ignored.
     */
    override fun onEvent(event: AppEvent) {
        when (event) {
            is NewsUpdatedEvent -> updateSingleItem(position = event.itemPosition, id = event.itemId)
            is NewsCommentsChanged -> updateSingleItem(position = event.itemPosition, id = event.itemId)
            is NewsCommentsReaded -> view.dropNewComments(event.position)
        }
    }

}
