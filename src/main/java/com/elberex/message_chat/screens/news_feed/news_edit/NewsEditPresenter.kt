/*
 * Drives the screen that creates or edits a news post; non-null screen arguments mean edit mode,
 * where the existing post is loaded and shown. The chosen image and document live in two
 * UploadedFile holders, and the isImageChanged and isDocumentChanged flags record whether the user
 * touched the existing attachments. Sending runs as a chain from onSendClick to sendDocument to
 * sendContent, where each step first uploads its new file, if one is chosen, and passes the
 * collected lists on. sendContent then validates the NewsBody and either updates or publishes it,
 * closing the screen on success.
 */
package com.elberex.message_chat.screens.news_feed.news_edit

import com.elberex.core.screens.cropper_screen.CropperScreenCallback
import com.elberex.core.services.analytics.MessagesAnalyticService
import com.elberex.core.utils.FileSizeUtils
import com.elberex.message_chat.MessagesChatAndroidRouter
import com.elberex.message_chat.screens.news_feed.data.NewsBody
import com.elberex.message_chat.screens.news_feed.data.NewsEventBus
import com.elberex.message_chat.screens.news_feed.data.NewsItemSettings
import com.elberex.message_chat.screens.news_feed.data.NewsUpdatedEvent
import com.elberex.message_chat.screens.news_feed.data.Survey
import com.elberex.message_chat.screens.news_feed.data.UploadedFile
import com.elberex.screens.types.base.presenter.Presenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import javax.inject.Inject

class NewsEditPresenter @Inject constructor(
    private val analyticsService: MessagesAnalyticService,
    private val eventBus: NewsEventBus
) :
    Presenter<MessagesChatAndroidRouter, NewsEditView, NewsEditInteractor, NewsEditScreenArguments>(),
    CropperScreenCallback {

    /**
     * Set when a new photo is chosen and cleared on removal; together with the loaded post's
     * images it decides the flag passed to showImageChooser.
     */
    var isImageExist : Boolean = false
    /**
     * The post loaded in edit mode. Its image and file lists are cleared in place on removal and
     * are reused as they are when sending without changes.
     */
    var newsBodyForEdit: NewsBody? = null
    /**
     * True after any image change, removal included. With an empty upload url it means the images
     * were removed, so an empty list is sent instead of the loaded ones.
     */
    var isImageChanged : Boolean = false
    var isDocumentChanged : Boolean = false

    /**
     * A non-empty url is the only signal that a new image must be uploaded before sending; removal
     * resets it to empty.
     */
    private var imageForUpload = UploadedFile("", -1)
    private var fileForUpload = UploadedFile("", -1)
    /**
     * Shared by the camera, gallery and file pickers: whichever set it last receives the next path
     * in onTakePhoto, which then clears it.
     */
    var lastPhotoCallback : ToStringCallBack? = null


    fun onImageFieldClick() {
        view.showImageChooser(isImageExist || !newsBodyForEdit?.images.isNullOrEmpty())
    }

    fun onRemoveImageClick() {
        isImageChanged = true
        imageForUpload.url = ""

        analyticsService.sendNewsImageDeleteEvent()


        newsBodyForEdit?.images?.clear()

        view.setupEmptyImageField()
        isImageExist = false
    }


    fun onRemoveFileClick() {

        analyticsService.sendNewsDocDeleteByManagerEvent()

        isDocumentChanged = true
        fileForUpload.url = ""

        newsBodyForEdit?.files?.clear()

        view.setupEmptyFileField()
    }

    fun onFromCameraDialogClick(callback: ToStringCallBack) {
        lastPhotoCallback = callback
        view.takeImageFromCamera()
    }

    fun onFromGalleryDialogClick(callback: ToStringCallBack) {
        lastPhotoCallback = callback
        view.takeImageFromGallery()
    }

    fun onTakeFileClick(fileCallback: ToStringCallBack) {

        analyticsService.sendNewsDocAddEvent()

        lastPhotoCallback = fileCallback
        view.takeFileFromStorage()
    }

    override fun showed() {
        super.showed()

        // Non-null arguments mean editing an existing post; only a new post gets comments switched
        // on here.
        if (arguments != null) {
            view.setEditTitle()
        } else {
            view.setCreateTitle()
            view.setCommentsEnabled()
        }
    }

    fun onTakePhoto(path: String) {
        // The callback is used once; a path arriving with no pending callback is ignored and sends
        // no analytics event.
        lastPhotoCallback?.let {
            analyticsService.sendNewsImageAddEvent()

            it.invoke(path)
            lastPhotoCallback = null
        }
    }

    override fun setArguments(arguments: NewsEditScreenArguments?) {
        super.setArguments(arguments)

        if (arguments != null) {

            analyticsService.sendNewsEditEvent()

            // Progress is shown on subscribe and hidden in doFinally, the request runs on the io
            // scheduler, and the result is handled on the main thread; the send steps below follow
            // the same pattern.
            addDisposable(
                interactor.getItem(arguments.itemId)
                    .doOnSubscribe { view.fadeInProgress() }
                    .doFinally { view.fadeOutProgress() }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe { result, error ->
                        if (error != null) {
                            view.showLoadItemError()
                        } else {
                            result?.let {
                                // A load result is applied only while no post is held yet, so a
                                // repeated load never overwrites content already set up.
                                if (newsBodyForEdit == null) {
                                    // A response without a body shows the load error and leaves
                                    // newsBodyForEdit null.
                                    val body = result.success?.body ?: run { view.showLoadItemError(); return@let }
                                    view.setupContent(body)
                                    newsBodyForEdit = body
                                }
                            }
                        }
                    }
            )
        } else {
            analyticsService.sendNewsCreateEvent()
        }
    }

    fun onSendClick() {
        // Example: a photo picked through photoChanged is uploaded first and becomes the single
        // image. With no new photo, a removal sends an empty list, and an untouched post keeps its
        // loaded images.
        if (imageForUpload.url.isNotEmpty()) {
            addDisposable(
                interactor.uploadImage(imageForUpload)
                    .doOnSubscribe { view.fadeInProgress() }
                    .doFinally { view.fadeOutProgress() }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe { result, error ->
                        if (error != null) {
                            view.showUploadFilesError()
                        } else {
                            result?.let {
                                val list = arrayListOf<UploadedFile>()
                                // An upload result without a success payload still continues, with
                                // an empty image list, whereas the document step stops in that
                                // case.
                                result.success?.let { list.add(it) }
                                sendDocument(list)
                            }
                        }
                    }
            )
        } else {
            if(isImageChanged){
                sendDocument(arrayListOf())
            } else {
                sendDocument(newsBodyForEdit?.images)
            }
        }
    }

    fun sendDocument(images: MutableList<UploadedFile>?){
        if (fileForUpload.url.isNotEmpty()) {
            addDisposable(
                interactor.uploadFile(fileForUpload)
                    .doOnSubscribe { view.fadeInProgress() }
                    .doFinally { view.fadeOutProgress() }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe { result, error ->
                        if (error != null) {
                            view.showUploadFilesError()
                        } else {
                            result?.let {
                                val list = arrayListOf<UploadedFile>()
                                // An upload without a success payload is reported as an upload error.
                                val uploaded = result.success ?: run { view.showUploadFilesError(); return@let }
                                list.add(uploaded)
                                sendContent(images, list)
                            }
                        }
                    }
            )
        } else {
            if(isDocumentChanged) {
                sendContent(images, arrayListOf())
            } else {
                sendContent(images, newsBodyForEdit?.files)
            }
        }
    }

    fun sendContent(images: MutableList<UploadedFile>?, files: MutableList<UploadedFile>?) {
        // Text, survey and settings are read from the view at send time; getSurvey also fires the
        // survey analytics event on every send.
        val item = NewsBody(
            view.getText(),
            images,
            getSurvey(),
            files,
            getItemSettings()
        )

        if (isContentValid(item)) {
            // Edit mode updates the post by its itemId; create mode publishes a new one.
            if (arguments != null) {

                analyticsService.sendNewsChangesSaveEvent()

                addDisposable(
                    interactor.updateItem(arguments.itemId, item)
                        .doOnSubscribe { view.fadeInProgress() }
                        .doFinally { view.fadeOutProgress() }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe { result, error ->
                            if (error != null) {
                                view.showNetworkError()
                            } else {
                                result?.let {
                                    if (it.success == null) { view.showNetworkError(); return@let }
                                    // Listeners on NewsEventBus receive the edited item's id and
                                    // list position on the UI thread before the screen closes.
                                    eventBus.fireEventOnUiThread(NewsUpdatedEvent(arguments.itemId, arguments.position))
                                    router.back()
                                }
                            }
                        }
                )
            } else {

                analyticsService.sendNewsPublishEvent()

                addDisposable(
                    interactor.publishNew(item)
                        .doOnSubscribe { view.fadeInProgress() }
                        .doFinally { view.fadeOutProgress() }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe { result, error ->
                            if (error != null) {
                                view.showNetworkError()
                            } else {
                                // Publishing counts as successful only when success is present.
                                // Updating also requires success to be present.
                                if(result?.success!= null){
                                    router.back()
                                } else {
                                    view.showNetworkError()
                                }
                            }
                    }
                )
            }
        }
    }

    fun getItemSettings() = NewsItemSettings(
        view.getCommentsEnabledValue(),
        view.isSharedAll()
    )

    fun isContentValid(item: NewsBody): Boolean {
        // An item counts as empty only when text, files and images are all empty and a survey
        // exists whose isEmpty is true. For example, blank text, no attachments and an empty
        // survey show the empty-item error.
        return if (item.text.isNullOrEmpty() && (item.files.isNullOrEmpty() && (item.images.isNullOrEmpty() && item.survey?.isEmpty() == true))) {
            view.showEmptyItemError(); false
        } else {
            // A filled survey hands the final verdict to view.checkSurveyContent; otherwise any
            // non-empty item is valid.
            return if (item.survey?.isEmpty() == false) {
                view.checkSurveyContent()
            } else {
                true
            }
        }
    }

    fun getSurvey(): Survey {
        analyticsService.sendNewsSurveyAddEvent()

        return Survey(view.getSurveyQuestion(), view.getSurveyItems())
    }

    fun onDocumentClick() {
        view.openFile(fileForUpload)
    }

    fun startCropperScreen(path: String) {
        router.startCropperScreen(path, this)
    }

    /**
     * The cropper screen is closed first, then the cropped image path is handed to the view.
     */
    override fun onCropped(path: String) {
        router.back()
        view.insertMakedPhoto(path)
    }

    fun photoChanged(path: String) {
        isImageChanged = true
        imageForUpload.url = path
        isImageExist = true
    }

    fun onDocumentChanged(path: String) {
        isDocumentChanged = true
        fileForUpload.url = path
        // The size is read from disk when the file is picked, and File.length returns 0 for a
        // missing path. getFileSize formats this stored value.
        fileForUpload.size = File(path).length()
    }

    fun getFileSize(): String = FileSizeUtils.readableFileSize(fileForUpload.size)

}
