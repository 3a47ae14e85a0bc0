/*
 * Shows and reads the news editor form and passes every click to NewsEditPresenter, which calls
 * back into the view's show, pick and setup methods. The presenter builds the body to send from
 * the getters, which read the fields as they are at that moment. setupContent fills loadedAnswers,
 * and getSurveyItems reads it. It must therefore run before the answers are read if edited polls
 * are to keep their answer ids. Media are picked through MediaPicker and reach the presenter only
 * as local cache paths.
 */
package com.elberex.message_chat.screens.news_feed.news_edit

import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.elberex.core.bind
import com.elberex.core.gone
import com.elberex.core.mediapicker.MediaPicker
import com.elberex.core.services.Notifier
import com.elberex.core.view.image.ImageLoader
import com.elberex.core.visible
import com.elberex.message_chat.R
import com.elberex.message_chat.screens.news_feed.data.NewsBody
import com.elberex.message_chat.screens.news_feed.data.SurveyItem
import com.elberex.message_chat.screens.news_feed.data.UploadedFile
import com.elberex.screens.android.screen.base.AndroidView
import java.io.File

/**
 * The news editor: the text, one picture (camera or gallery, then cropped), one document, a poll
 * (a question and one answer a line), whether readers may comment and whether the whole company
 * reads it; the button publishes or saves. Picked media are copied into the app's cache first.
 */
class NewsEditView : AndroidView<NewsEditPresenter>() {

    private val text: EditText by bind(R.id.news_text)
    private val image: ImageView by bind(R.id.news_image)
    private val imageButton: TextView by bind(R.id.add_image)
    private val file: TextView by bind(R.id.news_file)
    private val fileButton: TextView by bind(R.id.add_file)
    private val removeFile: View by bind(R.id.remove_file)
    private val question: EditText by bind(R.id.survey_question)
    /**
     * Holds all the poll's answers in one field, one answer per line.
     */
    private val answers: EditText by bind(R.id.survey_answers)
    private val comments: CompoundButton by bind(R.id.comments_enabled)
    private val sharedAll: CompoundButton by bind(R.id.shared_all)

    /** The poll's answers as the item had them, so that kept answers keep their votes. */
    private var loadedAnswers: List<SurveyItem> = emptyList()

    override fun getLayoutId(): Int = R.layout.screen_news_edit

    /**
     * The picture and its button open the same chooser. A picked document is first handed to the
     * presenter, and only then is its size asked for and shown next to the file name.
     */
    override fun bindView(view: View) {
        super.bindView(view)
        imageButton.setOnClickListener { presenter.onImageFieldClick() }
        image.setOnClickListener { presenter.onImageFieldClick() }
        fileButton.setOnClickListener {
            presenter.onTakeFileClick { path ->
                presenter.onDocumentChanged(path)
                showFile(File(path).name + ", " + presenter.getFileSize())
            }
        }
        file.setOnClickListener { presenter.onDocumentClick() }
        removeFile.setOnClickListener { presenter.onRemoveFileClick() }
        view.findViewById<View>(R.id.send).setOnClickListener { presenter.onSendClick() }
        // New items default to company-wide sharing; setupContent overrides this when an item is
        // loaded.
        sharedAll.isChecked = true
    }

    fun setCreateTitle() = setTitle(R.string.chat_news_create_title)

    fun setEditTitle() = setTitle(R.string.chat_news_edit_title)

    /** A new item may be commented unless the writer turns it off. */
    fun setCommentsEnabled() {
        comments.isChecked = true
    }

    /**
     * Only the first image and the first document of the body are shown, and a failed image load
     * falls back to the wide stub drawable. When the body has no settings, both switches end up
     * on.
     */
    fun setupContent(body: NewsBody) {
        text.setText(body.text)
        body.images?.firstOrNull()?.let { picture ->
            showImage()
            ImageLoader.load(image, picture.url) { image.setImageResource(R.drawable.ic_stub_wide_material_component) }
        }
        body.files?.firstOrNull()?.let { showFile(it.displayName) }
        loadedAnswers = body.survey?.items.orEmpty()
        question.setText(body.survey?.question)
        // An answer with null text becomes an empty line, which getSurveyItems later drops.
        answers.setText(loadedAnswers.joinToString("\n") { it.text.orEmpty() })
        comments.isChecked = body.settings?.commentsEnabled ?: true
        sharedAll.isChecked = body.settings?.sharedAll ?: true
    }

    fun getText(): String = text.text.toString().trim()

    fun getCommentsEnabledValue(): Boolean = comments.isChecked

    fun isSharedAll(): Boolean = sharedAll.isChecked

    fun getSurveyQuestion(): String = question.text.toString().trim()

    /**
     * Splits the field by line, trims each line and drops blank ones. An answer whose text equals
     * a loaded answer's text exactly reuses that answer's id; any other answer gets 0. Example:
     * loaded [(7, "Yes")] and the field "Yes\n\n No " give [(7, "Yes"), (0, "No")]. Two identical
     * lines both take the same id.
     */
    fun getSurveyItems(): List<SurveyItem> = answers.text.lines().map { it.trim() }.filter { it.isNotEmpty() }.map { answer ->
        SurveyItem(id = loadedAnswers.firstOrNull { it.text == answer }?.id ?: 0, text = answer)
    }

    /** A poll needs its question and two answers at least. */
    fun checkSurveyContent(): Boolean {
        // For example, the question "Lunch?" with only the answer "Pizza" fails and shows the poll
        // error message.
        val isValid = getSurveyQuestion().isNotEmpty() && getSurveyItems().size >= 2
        if (!isValid) notify(R.string.chat_news_survey_error_text)
        return isValid
    }

    /**
     * The remove entry is listed only when a picture exists. Clicks are matched by the string id
     * at options[which], not by position, so the optional entry cannot shift the other choices.
     * Camera and gallery results both go to the cropper.
     */
    fun showImageChooser(hasImage: Boolean) {
        val onPicked: ToStringCallBack = { path -> presenter.startCropperScreen(path) }
        val options = listOfNotNull(
            R.string.chat_news_image_camera_text,
            R.string.chat_news_image_gallery_text,
            R.string.chat_news_image_remove_text.takeIf { hasImage }
        )
        AlertDialog.Builder(context)
            .setItems(options.map { context.getString(it) }.toTypedArray()) { _, which ->
                when (options[which]) {
                    R.string.chat_news_image_camera_text -> presenter.onFromCameraDialogClick(onPicked)
                    R.string.chat_news_image_gallery_text -> presenter.onFromGalleryDialogClick(onPicked)
                    else -> presenter.onRemoveImageClick()
                }
            }
            .show()
    }

    fun takeImageFromCamera() = pick(MediaPicker.Type.CaptureImage())

    fun takeImageFromGallery() = pick(MediaPicker.Type.Gallery(false))

    fun takeFileFromStorage() = pick(MediaPicker.Type.File(false))

    /** The cropped picture is the item's picture now. */
    fun insertMakedPhoto(path: String) {
        showImage()
        image.setImageBitmap(BitmapFactory.decodeFile(path))
        presenter.photoChanged(path)
    }

    /**
     * Clears and hides the picture and resets the button text to the "add" wording.
     */
    fun setupEmptyImageField() {
        image.setImageDrawable(null)
        image.gone()
        imageButton.setText(R.string.chat_news_add_image_text)
    }

    /**
     * Hides the document name and its remove control and brings back the add button.
     */
    fun setupEmptyFileField() {
        file.gone()
        removeFile.gone()
        fileButton.visible()
    }

    /** Opens the picked document in the app that views its type. */
    fun openFile(document: UploadedFile) {
        // Returns without doing anything when the url is empty or does not name an existing local
        // file, as with a server url from a loaded item.
        val local = File(document.url).takeIf { document.url.isNotEmpty() && it.exists() } ?: return
        // The authority is the package name plus ".provider", so it has to match the FileProvider
        // declared for the app.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.provider", local)
        // The read grant lets the chosen viewer open the content uri. The new-task flag is added
        // because context may not be an activity.
        val intent = Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun showLoadItemError() = notify(R.string.chat_news_load_error_text)

    fun showUploadFilesError() = notify(R.string.chat_news_upload_error_text)

    fun showEmptyItemError() = notify(R.string.chat_news_empty_error_text)

    fun showNetworkError() = notify(R.string.common_internet_connect_error_alert_text)

    private fun showImage() {
        image.visible()
        imageButton.setText(R.string.chat_news_change_image_text)
    }

    /**
     * The document name replaces the add button, and the remove control appears beside it.
     */
    private fun showFile(name: String) {
        file.text = name
        file.visible()
        removeFile.visible()
        fileButton.gone()
    }

    /** Copies the picked item into the cache and hands its path to the presenter. */
    private fun pick(type: MediaPicker.Type) {
        // Only the first picked item is used. It is copied under cacheDir/news with its original
        // name, so picking a file with the same name overwrites the earlier copy. Every picked
        // type, document or image, is reported through onTakePhoto.
        MediaPicker.Request(activity).request(type) { media ->
            val picked = media.firstOrNull() ?: return@request
            val copy = File(File(context.cacheDir, "news").apply { mkdirs() }, picked.name)
            context.contentResolver.openInputStream(picked.uri)?.use { input -> copy.outputStream().use { input.copyTo(it) } }
            presenter.onTakePhoto(copy.path)
        }
    }

    /**
     * Does nothing when the host is not an AppCompatActivity or has no action bar.
     */
    private fun setTitle(title: Int) {
        (activity as? AppCompatActivity)?.supportActionBar?.title = context.getString(title)
    }

    private fun notify(text: Int) = Notifier.notify(root, text, Notifier.Length.LONG)
}
