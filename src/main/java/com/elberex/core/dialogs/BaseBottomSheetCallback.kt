/*
 * Links a sheet's hidden state to dismissing its dialog, so a sheet swiped off the screen leaves
 * no invisible dialog open.
 */
package com.elberex.core.dialogs

import android.app.Dialog
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

/** Dismisses [dialog] when its sheet is swiped away (hidden). */
internal class BaseBottomSheetCallback(private val dialog: Dialog) : BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        if (newState == BottomSheetBehavior.STATE_HIDDEN) dialog.dismiss()
    }

    /**
     * Only the final state matters, so slide progress is ignored.
     */
    override fun onSlide(bottomSheet: View, slideOffset: Float) {}
}
