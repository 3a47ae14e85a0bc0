/*
 * Text view whose status drives a custom drawable state, so state-list drawables and colours in
 * its style can differ per status. The status comes from the stv_status XML attribute, mapped
 * through the STATUS_ integers, or from code. Each change calls refreshDrawableState, which
 * reaches onCreateDrawableState and merges the single state attribute for that status. The label
 * text is filled separately by invalidateText from a CommonStringProvider. That runs when a
 * provider is assigned; later status changes do not update the text by themselves.
 */
package com.elberex.commonresources.views

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import com.elberex.commonresources.R
import com.elberex.commonresources.data.StatusMaterial

class StatusTextView : AppCompatTextView {

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    // Nullable because the super constructor may query the drawable state before this is initialized
    @set:JvmName("assignStatus")
    var status: StatusMaterial? = StatusMaterial.NONE
        set(newValue) {
            field = newValue
            // Rebuilds the drawable state so the merged status attribute follows the new value.
            refreshDrawableState()
        }

    /**
     * Java-style setter; the property setter is named assignStatus on the JVM so both can coexist.
     */
    fun setStatus(status: StatusMaterial?) { this.status = status }

    fun init(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            val attrsArray = context.obtainStyledAttributes(attrs, R.styleable.StatusTextView, 0, 0)
            try {
                // -1 means the attribute is absent and the status keeps its initial value; any
                // other value that matches no STATUS_ constant becomes NONE. For example, 8 maps
                // to SUCCESS and then to STATE_SUCCESS.
                val attrValue = attrsArray.getInt(R.styleable.StatusTextView_stv_status, -1)
                if (attrValue >= 0) {
                    status = when (attrValue) {
                        STATUS_SUCCESS ->           StatusMaterial.SUCCESS
                        STATUS_FAILURE ->           StatusMaterial.FAILURE
                        STATUS_WARNING ->           StatusMaterial.WARNING
                        STATUS_CHECKED ->           StatusMaterial.CHECKED
                        STATUS_CHECKED_NOT_ACTIVE-> StatusMaterial.CHECKED_NOT_ACTIVE
                        STATUS_IS_NEW ->            StatusMaterial.NEW
                        STATUS_IN_PROGRESS ->       StatusMaterial.IN_PROGRESS
                        STATUS_ON_CHECKING ->       StatusMaterial.ON_CHECKING
                        STATUS_ASSIGNED ->          StatusMaterial.ASSIGNED
                        STATUS_VIEWED ->            StatusMaterial.VIEWED
                        STATUS_PASSED ->            StatusMaterial.PASSED
                        STATUS_NOT_USED ->           StatusMaterial.NOT_USED
                        else -> StatusMaterial.NONE
                    }
                }
            } finally {
                attrsArray.recycle()
            }
        }
        // Without attributes the status is set to NONE explicitly, which also refreshes the
        // drawable state.
        if(attrs == null) status = StatusMaterial.NONE
    }

    @set:JvmName("assignStringProvider")
    var stringProvider: CommonStringProvider? = null
        set(value) {
            field = value
            // Assigning a provider fills the text at once, using the non-female form; setting it
            // to null leaves the current text.
            if (value != null) invalidateText(false)
        }

    fun setStringProvider(provider: CommonStringProvider?) { stringProvider = provider }

    /**
     * Picks the label for the current status, with isFemale choosing the form. WARNING,
     * CHECKED_NOT_ACTIVE, VIEWED, PASSED, NOT_USED and NONE leave the text unchanged, and a null
     * provider passes null to setText.
     */
    fun invalidateText(isFemale: Boolean){
        // A null status is replaced by NONE first, through the setter, which also refreshes the
        // drawable state.
        if(status == null) status = StatusMaterial.NONE
        when(status){
            StatusMaterial.SUCCESS ->           setText(stringProvider?.getSuccess(isFemale))
            StatusMaterial.FAILURE ->           setText(stringProvider?.getFailed(isFemale))
            StatusMaterial.CHECKED ->           setText(stringProvider?.getChecked(isFemale))
            StatusMaterial.NEW ->               setText(stringProvider?.getNew(isFemale))
            StatusMaterial.IN_PROGRESS ->       setText(stringProvider?.getInProgress(isFemale))
            StatusMaterial.ON_CHECKING ->       setText(stringProvider?.getOnChecking(isFemale))
            StatusMaterial.ASSIGNED ->          setText(stringProvider?.getAssigned(isFemale))
            else -> {}
        }
    }


    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is reserved because at most one status attribute is merged below, and
        // mergeDrawableStates writes it into that space.
        val drawableState: IntArray = super.onCreateDrawableState(extraSpace + 1)

        if( status == null                   ) status = StatusMaterial.NONE
        when (status) {
            StatusMaterial.SUCCESS ->           mergeDrawableStates(drawableState, STATE_SUCCESS)
            StatusMaterial.FAILURE ->           mergeDrawableStates(drawableState, STATE_FAILURE)
            StatusMaterial.WARNING ->           mergeDrawableStates(drawableState, STATE_WARNING)
            StatusMaterial.CHECKED ->           mergeDrawableStates(drawableState, STATE_CHECKED)
            StatusMaterial.CHECKED_NOT_ACTIVE-> mergeDrawableStates(drawableState,STATE_CHECKED_NOT_ACTIVE)
            StatusMaterial.NEW ->               mergeDrawableStates(drawableState, STATE_NEW)
            StatusMaterial.IN_PROGRESS ->       mergeDrawableStates(drawableState, STATE_IN_PROGRESS)
            StatusMaterial.ON_CHECKING ->       mergeDrawableStates(drawableState, STATE_ON_CHECKING)
            StatusMaterial.ASSIGNED ->          mergeDrawableStates(drawableState, STATE_ASSIGNED)
            StatusMaterial.VIEWED ->            mergeDrawableStates(drawableState, STATE_VIEWED)
            StatusMaterial.PASSED ->            mergeDrawableStates(drawableState, STATE_PASSED)
            StatusMaterial.NOT_USED ->          mergeDrawableStates(drawableState, STATE_NOT_USED)
            StatusMaterial.NONE -> {}
            else -> {}
        }
        return drawableState
    }
    companion object {
        /**
         * Each array holds the single state attribute merged for one status, which a selector can
         * match.
         */
        val STATE_PASSED = intArrayOf(R.attr.state_passed)
        val STATE_NEW = intArrayOf(R.attr.state_new)
        val STATE_ASSIGNED = intArrayOf(R.attr.state_assigned)
        val STATE_IN_PROGRESS = intArrayOf(R.attr.state_in_progress)
        val STATE_ON_CHECKING = intArrayOf(R.attr.state_on_checking)
        val STATE_CHECKED = intArrayOf(R.attr.state_checked)
        val STATE_CHECKED_NOT_ACTIVE = intArrayOf(R.attr.state_checked_not_active)
        val STATE_WARNING = intArrayOf(R.attr.state_warning)
        val STATE_SUCCESS = intArrayOf(R.attr.state_success)
        val STATE_FAILURE = intArrayOf(R.attr.state_failure)
        val STATE_NOT_USED = intArrayOf(R.attr.state_not_used)
        val STATE_VIEWED = intArrayOf(R.attr.state_viewed)

        /**
         * Integer values of the stv_status attribute that init compares the read value against.
         */
        const val STATUS_CHECKED_NOT_ACTIVE = 0
        const val STATUS_VIEWED = 1
        const val STATUS_PASSED = 2
        const val STATUS_IS_NEW = 3
        const val STATUS_IN_PROGRESS = 4
        const val STATUS_ON_CHECKING = 5
        const val STATUS_CHECKED = 6
        const val STATUS_WARNING = 7
        const val STATUS_SUCCESS = 8
        const val STATUS_FAILURE = 9
        const val STATUS_ASSIGNED = 10
        const val STATUS_NOT_USED = 11
    }

}
