/*
 * Binds one longread page to a vertical inner list that chains a title row, a markdown body and a
 * button row through one ConcatAdapter. A skeleton stays visible until the page data holds a
 * DescriptionComponent. A scroll listener on the inner list turns the reading position into a
 * percentage. It adds that percentage to the page data as a ProgressComponent and reports it with
 * the argument "scroll". Row clicks and image clicks go on to the listener that was passed in.
 */
package com.elberex.learningprograms.screens.longread

import android.view.View
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.gone
import com.elberex.core.utils.markdown.MarkdownFormatter
import com.elberex.core.view.ElberexMarkdownAdapter
import com.elberex.core.view.layoutmanagers.FooterLinearLayoutManager
import com.elberex.core.visible

class PageHolder(
	view: View,
	private val clickListener: OnComponentClickListener
) : ComponentHolder(view),
	ElberexMarkdownAdapter.OnImageClickListener,
	OnComponentClickListener {

	//таким образом делаем ленивую инициализацию вьюшек
	private val content: RecyclerView by lazy { findContentView(view) }
	private val skeletonView: View by lazy { findSkeletonView(view) }
	private val markdownFormatter: MarkdownFormatter by lazy { injectedMarkdownFormatter() }
	fun onHolderVisible() {
		// Runs the progress calculation as if scrolling had just stopped, so a page that comes
		// into view reports its progress without any user scroll.
		scrollListener.onScrollStateChanged(content, RecyclerView.SCROLL_STATE_IDLE)
	}

	private val titleAdapter = LongreadAdapter(this)
	private val markdownAdapter = ElberexMarkdownAdapter(this)
	private val buttonAdapter = LongreadAdapter(this)

	private val scrollListener = object : RecyclerView.OnScrollListener() {
		override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
			super.onScrollStateChanged(recyclerView, newState)
			// childCount counts only the attached views, so this picks the lowest view on screen,
			// not the final item.
			val itemCount = recyclerView.childCount
			val view = recyclerView.getChildAt(itemCount - 1)
			view?.let {
				// Here adapter is the holder's ConcatAdapter, so the check is true only when the
				// last row of the button adapter is on screen.
				val lastView = recyclerView.layoutManager?.getPosition(it) == adapter.itemCount - 1
				val parentLayoutManager =
					(itemView.parent as? RecyclerView)?.layoutManager as? LinearLayoutManager
				// Progress is reported only while this page is the last completely visible item of
				// the outer list, which means the page actually on screen.
				if (parentLayoutManager?.findLastCompletelyVisibleItemPosition()
					== absoluteAdapterPosition
				) {
					val scrollPercentage = when {
						lastView -> 100f
						else -> {
							val height = recyclerView.computeVerticalScrollRange()
							val scrollOffset = recyclerView.computeVerticalScrollExtent() +
									recyclerView.computeVerticalScrollOffset()
							// For example, a scroll range of 2000 with an extent of 800 and an
							// offset of 400 gives 100 × 1200 / 2000 = 60%.
							100f * (scrollOffset / height.toFloat())
						}
					}
					actualData?.let {
						it += ProgressComponent(minOf(scrollPercentage, 100f), 100f)
						clickListener.onComponentClick(it, "scroll")
					}
				}
			}
		}
	}

	private val adapter: ConcatAdapter

	init {
		adapter = ConcatAdapter(
			ConcatAdapter.Config.Builder()
				.setStableIdMode(ConcatAdapter.Config.StableIdMode.ISOLATED_STABLE_IDS)
				.setIsolateViewTypes(false)
				.build(),
			titleAdapter, markdownAdapter, buttonAdapter
		)
		content.adapter = adapter
		content.layoutManager = FooterLinearLayoutManager(itemView.context)
	}

	override fun refreshState(actualData: ComponentData) {
		// The listener is detached during rebinding, so content changes do not report progress for
		// the old layout.
		content.removeOnScrollListener(scrollListener)
		if (actualData.getComponent<DescriptionComponent>() != null) {
			skeletonView.gone()
		} else {
			skeletonView.visible()
		}
		titleAdapter.items = listOf(ComponentData(refreshStateTitle(actualData)))
		buttonAdapter.items = listOf(ComponentData(refreshStateButton(actualData)))
		actualData.getComponent<DescriptionComponent>()?.let {
			markdownAdapter.setMarkdown(markdownFormatter.markdown, it.description.orEmpty())
			markdownAdapter.notifyDataSetChanged()
			// Posting waits for the new markdown to be laid out, so the scroll range is current
			// before the listener is attached and an initial progress is computed. Pages without a
			// description get no listener at all.
			itemView.post {
				content.addOnScrollListener(scrollListener)
				scrollListener.onScrollStateChanged(content, content.scrollState)
			}
		}
	}

	override fun onImageClick(url: String) {
		clickListener.onComponentClick(
			ComponentData(
				imageClick(url)
			), "image_click"
		)
	}

	override fun onComponentClick(item: ComponentData, argument: String?) {
		// This forwards the whole page's data, not the clicked row's, and keeps the row's
		// argument. It throws if the holder has no data bound.
		clickListener.onComponentClick(actualData!!, argument)
	}
}
