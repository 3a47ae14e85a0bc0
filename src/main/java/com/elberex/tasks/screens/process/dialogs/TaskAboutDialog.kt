/*
 * Shows a closable bottom sheet with a task's description rendered as markdown and an optional
 * image, whose block is hidden when no ImageModel is given. Closing is routed through onDismiss,
 * which is only assigned inside the dialog block where dismiss is available. The toolbar
 * navigation, the markdown callback and an image tap all go through it. An image tap first passes
 * the model to onImageClick and then closes the sheet.
 */
package com.elberex.tasks.screens.process.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.elberex.common_api.data.model.ImageModel
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.dialogs.BaseBottomSheetDialog
import com.elberex.core.setImage
import com.elberex.core.toMarkDown
import com.elberex.tasks.R

class TaskAboutDialog(
    private val description: String,
    private val image: ImageModel?,
    private val onImageClick: (ImageModel) -> Unit
) : Dialog() {

    override fun create(context: Context): android.app.Dialog {
        // Starts as null and is filled in the dialog block, so the listeners call it with a safe
        // call.
        var onDismiss: (() -> Unit)? = null

        val view = LayoutInflater.from(context)
            .inflate(R.layout.dialog_task_details_about, null) as ViewGroup

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)

        val description = view.findViewById<TextView>(R.id.description)
        val image = view.findViewById<ImageView>(R.id.image)
        val imageLayout = view.findViewById<View>(R.id.image_layout)

        // this.image is the constructor's ImageModel; the plain name image here refers to the
        // local ImageView.
        if (this.image != null) {
            image.setImage(this.image)
            imageLayout.visibility = View.VISIBLE
        } else {
            imageLayout.visibility = View.GONE
        }

        return BaseBottomSheetDialog.Builder(context)
            .view(view)
            .closable(true)
            .dialog {
                onDismiss = { dismiss() }

                toolbar.setNavigationOnClickListener { onDismiss?.invoke() }

                // The callback handed to toMarkDown closes the sheet as well.
                description.toMarkDown(this@TaskAboutDialog.description) { onDismiss?.invoke() }
                image.setOnClickListener {
                    // Opens the image first, then closes the sheet.
                    this@TaskAboutDialog.image?.let { onImageClick(it) }
                    onDismiss?.invoke()
                }

            }
            .build()
    }
}
