/*
 * A ViewAnimation that shifts the view left in proportion to progress.
 */
package com.elberex.core.container_manager.animations

import android.view.View

/**
 * The leaving screen slides 30% of its width to the left.
 */
class SlideOutViewAnimation : ViewAnimation {
    override fun update(view: View, delta: Float) {
        // For example, a 1000 px view at delta 0.5 sits at -150 px.
        view.translationX = -view.width * 0.3f * delta
    }
}
