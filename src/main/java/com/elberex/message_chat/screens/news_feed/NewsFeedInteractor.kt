package com.elberex.message_chat.screens.news_feed

import android.content.Context
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.data.user.User
import com.elberex.core.data.user.UserStorage
import com.elberex.core.features.is_new.data.network.EventPostDto
import com.elberex.core.features.is_new.data.network.ProcessEventsPostDto
import com.elberex.core.providers.IsNewNewsFeedCounterProvider
import com.elberex.message_chat.screens.news_feed.data.News
import com.elberex.message_chat.screens.news_feed.data.NewsItem
import com.elberex.message_chat.screens.news_feed.data.UploadedFile
import com.elberex.screens.types.base.interactor.Interactor
import io.reactivex.Single
import java.io.File
import javax.inject.Inject

/**
 * The news feed's data: pages of items from the server, likes, poll votes, removal, what the caller
 * has seen, and the items' documents kept in the app's files ("news_files").
 */
class NewsFeedInteractor @Inject constructor(
    private val api: NewsFeedApiService,
    private val userStorage: UserStorage,
    private val newsCounter: IsNewNewsFeedCounterProvider,
    private val context: Context
) : Interactor() {

    private val filesDir: File get() = File(context.filesDir, "news_files")

    fun getNews(page: Int): Single<BaseElberexBean<News, Any>> = api.getNews(page, PAGE_LIMIT)

    fun getItem(id: Int): Single<BaseElberexBean<NewsItem, Any>> = api.getItem(id)

    /** Managers write news. */
    fun isUserBoss(): Boolean = userStorage.user.role == User.Role.BOSS

    fun getCurrentUserId(): Int = userStorage.user.id

    fun removeItem(id: Int): Single<BaseElberexBean<Any, Any>> = api.remove(id)

    fun toggleLike(id: Int): Single<BaseElberexBean<Any, Any>> = api.toggleLike(id)

    fun sendSurveyResult(newsId: Int, answerId: Int): Single<BaseElberexBean<NewsItem, Any>> = api.vote(newsId, answerId)

    fun sendNotNew(ids: Collection<Int>): Single<BaseElberexBean<Any, Any>> =
        api.sendEvents(ProcessEventsPostDto(ids.map { EventPostDto(EventPostDto.TypeView, it, ENTITY_TYPE) }))

    /** Forgets the items that came by push: the feed is being read. */
    fun clearIsNew() = newsCounter.clear()

    fun isFileDownloaded(file: UploadedFile): Boolean = localFile(file).exists()

    fun getFileDownloadedPath(file: UploadedFile): String = localFile(file).path

    fun hasFreeSpace(size: Long): Boolean = context.filesDir.usableSpace > size

    /** Downloads the document into the app's files; a partly written file is removed. */
    fun loadFile(file: UploadedFile): Single<File> = api.download(file.url).map { body ->
        val target = localFile(file)
        target.parentFile?.mkdirs()
        try {
            body.byteStream().use { input -> target.outputStream().use { input.copyTo(it) } }
        } catch (e: Exception) {
            target.delete()
            throw e
        }
        target
    }

    /** Documents of the same name from different items are told apart by the url's hash. */
    private fun localFile(file: UploadedFile) = File(filesDir, "${file.url.hashCode()}_${file.displayName}")

    companion object {
        const val PAGE_LIMIT = 20
        const val ENTITY_TYPE = "news"
    }
}
