/*
 * A one-shot layout listener for the more screen's list.
 */
package com.elberex.learningprograms.screens.learning_items_list.learning_items_more

import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView

/**
 * Once the list has its new width after a rotation, lays its cards out again (the centering of
 * the tablet grid depends on the width); then stops listening.
 */
internal class ListLayoutListener(
    private val list: RecyclerView,
    private val screen: LearningItemsMoreScreen,
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // It removes itself first, so it runs only once per registration. Replacing the layout
        // manager and invalidating the decorations recomputes the grid for the new width.
        list.viewTreeObserver.removeOnGlobalLayoutListener(this)
        list.layoutManager = screen.createLayoutManager()
        list.invalidateItemDecorations()
    }
}
