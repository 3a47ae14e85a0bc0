/*
 * Holds helpers shared by the page views of the older reader. They look up a page's content list
 * and skeleton, take a MarkdownFormatter from the application's assembly, and build the title,
 * button and image-click ComponentData that a page hands to its listener. It also supplies the
 * scroll listener that asks the fully visible page to report its reading once the list settles.
 */
package com.elberex.learningprograms.screens.longread

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.data.api.Image
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ButtonComponent
import com.elberex.core.data.CategoryTitleComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.utils.markdown.MarkdownFormatter
import com.elberex.learning_programs.R

// The parts of a page of the older longread reader (PageHolder, LongreadView).

internal fun findContentView(view: View): RecyclerView = view.findViewById(R.id.content)

/**
 * The placeholder a page shows until its text is set.
 */
internal fun findSkeletonView(view: View): View = view.findViewById(R.id.skeleton)

/**
 * Fetched from the application's assembly on every call rather than held.
 */
internal fun injectedMarkdownFormatter(): MarkdownFormatter =
    BaseApp.getApplication().assembly.getInstance(MarkdownFormatter::class.java)

/** The title row of a page. */
internal fun refreshStateTitle(page: ComponentData): ComponentData.() -> Unit = { +TitleComponent(page.get<TitleComponent>()?.title) }

/** The button row of a page: on to the next page (named under it), or finish on the last. */
internal fun refreshStateButton(page: ComponentData): ComponentData.() -> Unit = {
    val context = BaseApp.getApplication()
    +ButtonComponent(
        if (page.get<CategoryTitleComponent>()?.title == null) context.getString(R.string.common_finish_button)
        else context.getString(R.string.common_next_page_button)
    )
}

/** A tap on a page's picture at [url]. */
internal fun imageClick(url: String): ComponentData.() -> Unit = { +ImageComponent(Image(url)) }

/** Once the pages stop moving, the page on screen checks how far it is read. */
internal fun bindViewScrollListener(layoutManager: LinearLayoutManager?, view: LongreadView) = object : RecyclerView.OnScrollListener() {
    // Checks only when scrolling settles, not on every frame of a fling.
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // While the list is dragging or settling, nothing is reported.
        if (newState != RecyclerView.SCROLL_STATE_IDLE) return
        // With no page fully on screen the position is -1, no holder matches it, and nothing is
        // reported.
        val position = layoutManager?.findFirstCompletelyVisibleItemPosition() ?: return
        (recyclerView.findViewHolderForAdapterPosition(position) as? PageHolder)?.onHolderVisible()
    }
}
