/*
 * Opens a dialog listing the titles of all the given tags, in order, and reports the picked tag to
 * the listener. withTagMore gives a router a new source on each call.
 */
package com.elberex.core.view.adapters.tags

import android.content.Context
import com.elberex.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.screens.BaseRouter
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** Shows every tag of a [TagGroupAdapter] in a dialog (its "more" chip); a pick goes to the listener. */
class TagMoreSource {
    fun showAll(context: Context, tags: List<ComponentData>, listener: OnComponentClickListener) {
        MaterialAlertDialogBuilder(context)
            .setTitle(R.string.common_tags_more_text)
            .setItems(tags.map { it.get<TitleComponent>()?.title.orEmpty() }.toTypedArray()) { _, which ->
                listener.onComponentClick(tags[which])
            }
            .show()
    }
}

/** The "more" of the tag row of this router's screen. */
fun BaseRouter.withTagMore(): TagMoreSource = TagMoreSource()
