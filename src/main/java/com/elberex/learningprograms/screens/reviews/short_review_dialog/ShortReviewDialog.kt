/*
 * Shows a bottom sheet with a rating bar, passes the first positive rating to the setRating
 * callback and then closes the sheet. The listener is created before the dialog exists. It
 * therefore reaches the dialog through a nullable dismiss lambda that is filled in once the sheet
 * is built.
 */
package com.elberex.learningprograms.screens.reviews.short_review_dialog

import android.content.Context
import android.view.LayoutInflater
import android.widget.RatingBar
import androidx.appcompat.widget.AppCompatRatingBar
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.dialogs.BaseBottomSheetDialog
import com.elberex.learning_programs.R

class ShortReviewDialog(
    private val setRating: (rating: Float) -> Unit
) : Dialog() {

    override fun create(context: Context): android.app.Dialog {

        var dismissListener: (() -> Unit)? = null

        val view = LayoutInflater.from(context).inflate(R.layout.dialog_short_review, null).apply {
            // Ratings of zero, such as from a cleared bar, are ignored, so the callback and
            // dismissal run only for a real choice.
            findViewById<AppCompatRatingBar>(R.id.rating_bar).onRatingBarChangeListener =
                    RatingBar.OnRatingBarChangeListener { _, rating, _ ->
                        if (rating > 0f) {
                            setRating.invoke(rating)
                            dismissListener?.invoke()
                        }
                    }
        }

        return BaseBottomSheetDialog.Builder(context)
            .view(view)
            .build()
            .apply {

                dismissListener = { dismiss() }
            }
    }

}
