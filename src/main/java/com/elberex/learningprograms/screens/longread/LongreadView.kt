/*
 * Shows a longread as pages laid out horizontally, one per ComponentData, and moves between them
 * through scrollToPosition, with a PagerSnapHelper aligning a single page after each scroll. The
 * toolbar's close icon calls presenter.back(). The pages icon reports the page fully on screen to
 * the presenter. That icon starts hidden until the presenter calls showPagesMenu.
 */
package com.elberex.learningprograms.screens.longread

import android.view.View
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.elberex.certification.widgets.LimitedRecyclerView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.view.ElberexToolbar
import com.elberex.learning_programs.R
import com.elberex.screens.android.screen.list.AndroidListView

class LongreadView : AndroidListView<LongreadPresenter, LongreadPageAdapter>() {

	private val toolbar by lazy { root.findViewById<ElberexToolbar>(R.id.toolbar) }
	private val pagesMenuIcon by lazy { root.findViewById<View>(R.id.pages) }

	fun setData(data: List<ComponentData>) {
		adapter.items = data
	}

	override fun createLayoutManager(): RecyclerView.LayoutManager =
		LinearLayoutManager(context).apply {
			orientation = LinearLayoutManager.HORIZONTAL//устанавливаем горизонтальную прокрутку
		}

	override fun setTitle(title: String?) {
		super.setTitle(title)
		toolbar.title = title
	}

	override fun bindView(view: View?) {
		super.bindView(view)

		// The layout must supply a LimitedRecyclerView here, because any other list type throws
		// ClassCastException on this cast.
		val list = list as LimitedRecyclerView
		list.setScrollEnabled(false)
		list.isNestedScrollingEnabled = true

		toolbar.inflateMenu(menuResourceId)
		toolbar.setNavigationIcon(com.elberex.authorization.R.drawable.ic_close)
		toolbar.setNavigationOnClickListener { presenter.back() }

		// This is null when the list's manager is not a LinearLayoutManager, and then taps on the
		// pages icon do nothing.
		val layoutManager = list.layoutManager as? LinearLayoutManager

		pagesMenuIcon.setOnClickListener {
			layoutManager?.let { lm ->
				val pos = lm.findFirstCompletelyVisibleItemPosition()
				presenter.onPagesMenuClick(adapter.getItem(pos))
			}
		}

		hidePagesMenu()

		// Snapping makes a smooth scroll to a position come to rest with exactly one page aligned
		// in view.
		PagerSnapHelper().attachToRecyclerView(recyclerView)
		list.addOnScrollListener(bindViewScrollListener(layoutManager, this))

	}

	override fun getMenuResourceId() = R.menu.menu_longread

	override fun getLayoutId() = R.layout.screen_longread

	override fun createAdapter(): LongreadPageAdapter = LongreadPageAdapter(
		presenter as OnComponentClickListener
	)


	fun showPagesMenu() {
		pagesMenuIcon.isVisible = true
	}

	fun hidePagesMenu() {
		// Invisible rather than gone keeps the icon's space, so the toolbar does not shift when
		// the icon is shown again.
		pagesMenuIcon.isInvisible = true
	}

	fun scrollToPosition(adapterPosition: Int) {
		recyclerView.smoothScrollToPosition(adapterPosition)
	}

	fun refreshItem(item: ComponentData) {
		adapter.notifyItemChanged(item)
	}

}
