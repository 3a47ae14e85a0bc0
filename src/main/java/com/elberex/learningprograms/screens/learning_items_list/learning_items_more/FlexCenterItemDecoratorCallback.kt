/*
 * Gives FlexCenterItemDecorator the width it centers cards in.
 */
package com.elberex.learningprograms.screens.learning_items_list.learning_items_more

import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.view.decorators.FlexCenterItemDecorator

/** The width the tablet grid of [list] is centered in: the list's own width. */
internal class FlexCenterItemDecoratorCallback(private val list: RecyclerView) : FlexCenterItemDecorator.DisplayCallback {
    /**
     * Example: a width of 1000 with 40 padding on each side gives 920.
     */
    override fun getDisplayWidth(): Int = list.width - list.paddingLeft - list.paddingRight
}
