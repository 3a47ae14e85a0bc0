/*
 * Each setter replaces the image with one marker drawable from the app's resources. clear sets a
 * null drawable, so nothing is drawn but the view keeps its visibility and place in the layout.
 */
package com.elberex.core.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.elberex.R

/**
 * The status mark of a material or program: passed, failed, new or in progress, each its own
 * icon; [clear] shows none.
 */
class SuccessIndicatorComponentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatImageView(context, attrs) {

    fun setSuccess() = setImageResource(R.drawable.ic_passed_marker)

    fun setFailure() = setImageResource(R.drawable.ic_fail_marker)

    fun setNew() = setImageResource(R.drawable.ic_new_marker)

    fun setInProgress() = setImageResource(R.drawable.ic_resume_marker)

    fun clear() = setImageDrawable(null)
}
