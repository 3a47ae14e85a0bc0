/*
 * The contract for placing a view from animation progress alone.
 */
package com.elberex.core.container_manager.animations

import android.view.View

/**
 * Puts a view where an animation has it at [delta], from 0 (start) to 1 (end).
 */
interface ViewAnimation {
    /**
     * The same delta should always give the same placement.
     */
    fun update(view: View, delta: Float)
}
