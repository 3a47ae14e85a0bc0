/*
 * View holder for a file-attachment field in a task form. bind sets the title and hint, and
 * derives a placeholder label from the field's file format. updateInput shows either the chosen
 * file with its preview or the add-file prompt. updateError toggles the required marker, the
 * activated state and a storage hint. bind should run before the other two methods, because they
 * read the hintValue and labelValue it stores.
 */
package com.elberex.tasks.screens.process.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elberex.common_api.data.model.FileModel
import com.elberex.common_api.data.model.ImageModel
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.setImage
import com.elberex.core.utils.FileSizeUtils
import com.elberex.tasks.R
import com.elberex.tasks.data.model.FieldModel
import com.elberex.tasks.screens.process.data.model.TaskDetailsUiModel
import java.util.Locale

class FileFieldViewHolder(
        view: View,
        timeHandler: ElberexTimeHandler,
        val onClick: (FileFieldViewHolder) -> Unit,
        onCommentCollapseClick: (FieldViewHolder) -> Unit
) : FieldViewHolder(view, timeHandler, onCommentCollapseClick) {

    private val imageView: ImageView = view.findViewById(R.id.image)
    private val inputView: TextView = view.findViewById(R.id.input)
    private val labelView: TextView = view.findViewById(R.id.label)
    private val hintView: TextView = view.findViewById(R.id.hint)
    private val nameView: TextView = view.findViewById(R.id.title)
    private val clickView: View = view.findViewById(R.id.click)
    private val errorView: View = view.findViewById(R.id.field_error)

    /**
     * Cached by bind. updateError uses hintValue to restore the hint after a storage error
     * replaced it, and updateInput uses labelValue as either the caption or the empty-state text.
     */
    private var hintValue: String? = null
    private var labelValue: String? = null

    init {
        // Focus moves to the row before onClick runs. Any shown error is then cleared locally,
        // whatever onClick does.
        clickView.setOnClickListener {
            itemView.requestFocus()
            onClick(this)
            updateError(null)
        }
    }

    fun bind(item: FieldModel) {
        nameView.text = formatTitle(item.name, item.isRequired)
        hintView.text = item.hint
        hintValue = item.hint
        // labelValue stays null when the field type is not File.
        labelValue = (item.type as? FieldModel.Type.File)?.let {
            val resource = when (it.format) {
                FieldModel.Type.File.Format.All -> R.string.common_file_placeholder
                FieldModel.Type.File.Format.Image -> R.string.common_image_placeholder
            }
            itemView.context.getString(resource)
        }
    }

    fun updateInput(input: TaskDetailsUiModel.Field.Input.File?) {
        if (input != null) {
            // With no file name, the uppercase extension from the remote url and a readable size
            // are passed to common_s_file_d_mb_text. Without a remote url the extension is empty.
            val name = input.name.ifEmpty {
                val extension = getExtension(input.remote?.url)
                val size = FileSizeUtils.readableFileSizeAdvertised(input.size)
                itemView.context.getString(
                        R.string.common_s_file_d_mb_text,
                        extension.uppercase(Locale.ROOT),
                        size
                )
            }
            inputView.text = name
            // The preview uses the remote url when one exists, otherwise the local value, and
            // falls back to a document drawable.
            imageView.setImage(
                    ImageModel(
                            FileModel(
                                    input.remote?.url ?: input.local,
                                    input.size
                            )
                    ),
                    R.drawable.ic_material_document_bg_light
            )
            labelView.text = labelValue
            labelView.visibility = View.VISIBLE
        } else {
            // The cast selects the ImageModel overload of setImage for a null value, so only the
            // add-file drawable is shown.
            imageView.setImage(null as ImageModel?, R.drawable.ic_add_file)
            inputView.text = labelValue
            labelView.visibility = View.GONE
        }
    }

    /**
     * All three indicators are reset first, so null or an unlisted error leaves the field clean.
     * IsRequired only shows errorView, NotValidInput only activates the row, and
     * FileNoSpaceAvailable activates the row and replaces the hint.
     */
    fun updateError(error: TaskDetailsUiModel.Field.Error?) {
        errorView.visibility = View.GONE
        itemView.isActivated = false
        hintView.text = hintValue

        if (error is TaskDetailsUiModel.Field.Error.IsRequired) {
            errorView.visibility = View.VISIBLE
        } else if (error is TaskDetailsUiModel.Field.Error.NotValidInput) {
            itemView.isActivated = true
        } else if (error is TaskDetailsUiModel.Field.Error.FileNoSpaceAvailable) {
            hintView.setText(R.string.tasks_draft_field_storage_error)
            itemView.isActivated = true
        }
    }

    private fun getExtension(remote: String?): String {
        return remote?.substringAfterLast(".")
                ?.substringBefore("?")
                ?: ""
    }
}
