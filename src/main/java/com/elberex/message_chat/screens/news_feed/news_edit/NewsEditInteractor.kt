/*
 * Wraps NewsFeedApiService calls for the editor in Rx Singles that carry the server's
 * BaseElberexBean envelope. Reading and saving an item pass straight through to the api. Both
 * upload calls share one private multipart upload, which turns the local path held in
 * UploadedFile.url into a request.
 */
package com.elberex.message_chat.screens.news_feed.news_edit

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.message_chat.screens.news_feed.NewsFeedApiService
import com.elberex.message_chat.screens.news_feed.data.NewsBody
import com.elberex.message_chat.screens.news_feed.data.NewsItem
import com.elberex.message_chat.screens.news_feed.data.UploadedFile
import com.elberex.screens.types.base.interactor.Interactor
import io.reactivex.Single
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.net.URLConnection
import javax.inject.Inject

/** The news editor's data: the item to edit, uploads of its picked files, and publishing. */
class NewsEditInteractor @Inject constructor(private val api: NewsFeedApiService) : Interactor() {

    fun getItem(id: Int): Single<BaseElberexBean<NewsItem, Any>> = api.getItem(id)

    /**
     * Same request as uploadFile; images and documents go to the one upload endpoint.
     */
    fun uploadImage(file: UploadedFile): Single<BaseElberexBean<UploadedFile, Any>> = upload(file)

    fun uploadFile(file: UploadedFile): Single<BaseElberexBean<UploadedFile, Any>> = upload(file)

    /**
     * Creates a new item from the body; updateItem sends the same body for an existing id.
     */
    fun publishNew(body: NewsBody): Single<BaseElberexBean<NewsItem, Any>> = api.publish(body)

    fun updateItem(id: Int, body: NewsBody): Single<BaseElberexBean<NewsItem, Any>> = api.update(id, body)

    /** Sends the local file at the [file]'s url; the answer is the file as the server keeps it. */
    private fun upload(file: UploadedFile): Single<BaseElberexBean<UploadedFile, Any>> = Single.defer {
        // Inside defer, the file and its request body are created only when the Single is
        // subscribed.
        val local = File(file.url)
        // An unknown extension makes the guess return null, so the generic binary type is sent;
        // "photo.jpg" would be sent as image/jpeg.
        val type = (URLConnection.guessContentTypeFromName(local.name) ?: "application/octet-stream").toMediaTypeOrNull()
        // One multipart part named "file", carrying the local file's name and its bytes.
        api.upload(MultipartBody.Part.createFormData("file", local.name, local.asRequestBody(type)))
    }
}
