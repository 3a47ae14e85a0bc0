/*
 * Image view that shows one of five status icons as its background and hides itself for NONE while
 * keeping its layout space. In the layout editor each constructor shows the completed icon but
 * restores the visibility from the XML, since setStatus would otherwise force it to VISIBLE.
 */
package com.elberex.commonresources.views

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import com.elberex.commonresources.R

class IndicatorComponentView : AppCompatImageView {

    constructor(context: Context) : super(context)  {
        if (isInEditMode) {
            val visibility = visibility
            setCompleted()
            setVisibility(visibility)
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        if (isInEditMode) {
            val visibility = visibility
            setCompleted()
            setVisibility(visibility)
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        if (isInEditMode) {
            val visibility = visibility
            setCompleted()
            setVisibility(visibility)
        }
    }

    /** The status last set through this property; setting it calls [setStatus]. */
    var status: Status = Status.NONE
        /**
         * The getter reflects only assignments through this property; calling setStatus directly
         * changes the icon but not this stored value.
         */
        @JvmName("currentStatus") get
        @JvmName("assignStatus") set(value) {
            field = value
            setStatus(value)
        }

    fun setStatus(status: Status) {
        when (status) {
            Status.ASSIGNED -> setBackgroundResource(R.drawable.ic_assigned)
            Status.CHECKING -> setBackgroundResource(R.drawable.ic_checking)
            Status.COMPLETED -> setBackgroundResource(R.drawable.ic_completed)
            Status.FAILED -> setBackgroundResource(R.drawable.ic_failed)
            Status.CHANGED -> setBackgroundResource(R.drawable.ic_changed)
            Status.NONE-> {}
        }
        // NONE leaves the previous background in place but makes the view INVISIBLE, so it still
        // takes up space in the layout.
        visibility = if (status == Status.NONE) View.INVISIBLE else View.VISIBLE
    }

    fun setCompleted() {
        setStatus(Status.COMPLETED)
    }

    enum class Status{
        ASSIGNED, CHECKING, COMPLETED, FAILED, CHANGED, NONE
    }


}
