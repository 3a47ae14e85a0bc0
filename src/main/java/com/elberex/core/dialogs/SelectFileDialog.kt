/*
 * Shows one button per configured source, in the order the sources were added. The chosen source
 * starts after the sheet is dismissed and any requirements check has passed. Photo, gallery and
 * file sources go through MediaPicker and need an Activity context. Only the first picked item
 * counts, and it reaches handler only when the size check allows it. Config and its Builder hold
 * the options and fix the button order.
 */
package com.elberex.core.dialogs

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.R
import com.elberex.core.dialogs.adapter.DialogButtonAdapter
import com.elberex.core.mediapicker.MediaPicker

/**
 * A sheet of the ways to fill a file answer ([Config.types]): take a photo, pick an image or a
 * file, open the current file, or remove it. A picked file's location (a file path, or the content
 * URI it came from) goes to [handler]; removing hands it null. [onOpen] opens the current file.
 */
class SelectFileDialog(
    private val config: Config,
    private val handler: (String?) -> Unit,
    private val onOpen: (() -> Unit)? = null,
) : Dialog() {

    enum class Type { OPEN, CAMERA, IMAGES, FILES, REMOVE }

    /** What the sheet offers; built with [Builder]. */
    class Config private constructor(
        val title: String?,
        val description: String?,
        val retake: Boolean,
        val types: List<Type>,
        val checkRequirements: ((Type, () -> Unit) -> Unit)?,
        val validate: ((Long) -> Boolean)?,
    ) {
        class Builder {
            private var title: String? = null
            private var description: String? = null
            private var retake = false
            /**
             * A linked set: a repeated source keeps one button at its first place, so camera(),
             * files(), camera() gives CAMERA then FILES.
             */
            private val types = linkedSetOf<Type>()
            private var checkRequirements: ((Type, () -> Unit) -> Unit)? = null
            private var validate: ((Long) -> Boolean)? = null

            /**
             * Every setter returns the builder itself, so calls can be chained.
             */
            fun title(title: String?) = apply { this.title = title }
            fun description(description: String?) = apply { this.description = description }

            /** A file is already there: the sources read as taking it again. */
            fun retake(retake: Boolean) = apply { this.retake = retake }
            fun open() = apply { types += Type.OPEN }
            fun camera() = apply { types += Type.CAMERA }
            fun images() = apply { types += Type.IMAGES }
            fun files() = apply { types += Type.FILES }
            fun remove() = apply { types += Type.REMOVE }

            /** Runs before a source starts; the source starts only when [check] calls proceed. */
            fun checkRequirements(check: (Type, () -> Unit) -> Unit) = apply { checkRequirements = check }

            /** A picked file whose size (bytes) [check] refuses is not taken. */
            fun validate(check: (Long) -> Boolean) = apply { validate = check }

            /**
             * The set becomes a list, and its indices later serve as the button ids.
             */
            fun build() = Config(title, description, retake, types.toList(), checkRequirements, validate)
        }
    }

    override fun create(context: Context): android.app.Dialog {
        // Filled in after the dialog is built below; buttons read it only when clicked, by which
        // time it is set.
        var dismiss: (() -> Unit)? = null
        // A button's id is its index in config.types; REMOVE is the only button styled as
        // negative.
        val buttons = config.types.mapIndexed { index, type ->
            DialogButtonAdapter.Button(
                index,
                context.getString(label(type)),
                if (type == Type.REMOVE) DialogButtonAdapter.Button.Type.Negative else DialogButtonAdapter.Button.Type.Positive
            )
        }
        // The sheet is dismissed before the source starts, so a picker or requirements prompt
        // opens without it.
        val adapter = DialogButtonAdapter(buttons) { button, _ ->
            dismiss?.invoke()
            onClick(context, config.types[button.id])
        }
        // Inflated without a parent; the sheet dialog receives it through view().
        val content = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_sheet_question, null)
        content.findViewById<TextView>(R.id.title).text = config.title
        content.findViewById<TextView>(R.id.subtitle).apply {
            text = config.description
            // Hidden when there is no description text, so it takes no space.
            visibility = if (config.description.isNullOrEmpty()) android.view.View.GONE else android.view.View.VISIBLE
        }
        content.findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        // The built dialog's dismiss is stored in the variable that the button handler calls.
        return CustomBottomSheetDialog.Builder(context)
            .view(content)
            .closable(false)
            .cancelable(true)
            .build()
            .apply { dismiss = { dismiss() } }
    }

    /** Starts the way [type] (through the requirements check, when there is one). */
    fun onClick(context: Context, type: Type) {
        // Held as a lambda so the check can start the source later, or not at all.
        val start = { start(context, type) }
        // invoke returns Unit, never null, so start() runs here only when no check is set.
        config.checkRequirements?.invoke(type, start) ?: start()
    }

    private fun start(context: Context, type: Type) {
        when (type) {
            // Nothing happens when no onOpen was passed.
            Type.OPEN -> onOpen?.invoke()
            // Removing needs no picker: handler gets null at once.
            Type.REMOVE -> handler(null)
            Type.CAMERA -> pick(context, MediaPicker.Type.CaptureImage())
            Type.IMAGES -> pick(context, MediaPicker.Type.Gallery(false))
            Type.FILES -> pick(context, MediaPicker.Type.File(false))
        }
    }

    private fun pick(context: Context, mediaType: MediaPicker.Type) {
        // Pickers need an Activity; from any other context the choice does nothing.
        val activity = context as? Activity ?: return
        MediaPicker.Request(activity).request(mediaType) { media ->
            val file = media.firstOrNull() ?: return@request
            // A null validator, or one that returns true, lets the file through; only false stops
            // it. A validator of size <= 1000 drops a 1500-byte file.
            if (config.validate?.invoke(file.size) != false) handler(file.location)
        }
    }

    /**
     * Only the camera label depends on retake.
     */
    private fun label(type: Type): Int = when (type) {
        Type.OPEN -> R.string.common_open_file_button
        Type.CAMERA -> if (config.retake) R.string.common_retake_photo_button else R.string.common_take_photo_button
        Type.IMAGES -> R.string.common_choose_image_button
        Type.FILES -> R.string.common_choose_file_button
        Type.REMOVE -> R.string.common_remove_file_button
    }
}
