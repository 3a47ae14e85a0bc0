/*
 * Slides a view in from 30% of its width to rest as delta goes from 0 to 1.
 */
package com.elberex.core.container_manager.animations

import android.view.View
import android.view.ViewGroup

class SlideInViewAnimation : ViewAnimation {
    override fun update(view: View, delta: Float) {
        val parent = view.parent as? ViewGroup

        view.translationX = when {
            parent?.childCount == 1 -> {
                0f
            }
            else -> {
                // A parent with exactly one child gets no offset. With width 400 and delta 0.5,
                // the offset is 400 × 0.3 × 0.5 = 60 px.
                view.width * 0.3f * (1 - delta)
            }
        }
    }
}
