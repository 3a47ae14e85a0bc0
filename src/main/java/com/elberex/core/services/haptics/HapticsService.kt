package com.elberex.core.services.haptics

import android.view.HapticFeedbackConstants
import android.view.View
import javax.inject.Inject
import javax.inject.Singleton

/** Short haptic feedback on taps. */
@Singleton
class HapticsService @Inject constructor() {

    /** A virtual-key tap feedback on [view]. */
    fun trigger(view: View) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }
}
