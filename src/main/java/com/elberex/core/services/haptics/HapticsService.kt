/*
 * Plays a short tap vibration on a view only when the stored "haptics" flag is true.
 */
package com.elberex.core.services.haptics

import android.view.HapticFeedbackConstants
import android.view.View
import com.elberex.keyvaluestore.KeyValueStore
import javax.inject.Inject
import javax.inject.Singleton

/** Short haptic feedback on taps, while the user has it on in the profile settings ("haptics"). */
@Singleton
class HapticsService @Inject constructor(private val keyValueStore: KeyValueStore) {

    /** A virtual-key tap feedback on [view]. */
    fun trigger(view: View) {
        // Reads the flag on every call, so a change takes effect on the next tap; the view or the
        // system may still suppress the feedback.
        if (keyValueStore.getBoolean(KEY)) view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }

    private companion object {
        const val KEY = "haptics"
    }
}
