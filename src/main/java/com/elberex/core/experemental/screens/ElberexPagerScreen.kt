/*
 * Hosts child screens as pages of a ViewPager2, with a TabLayout and a shared toolbar. addTab
 * assembles a screen, wraps it in a TabItem and appends it to ScreenPagerAdapter. The adapter's
 * holders build, attach and show each page screen when it is bound. onCreate wires the pager, tabs
 * and toolbar together and passes this screen's show, hide, pause and destroy events on to the
 * current page only. showTab, isNewChanged and getCurrentTab look views up in root, so they need
 * the layout from onCreateView to be set.
 */
package com.elberex.core.experemental.screens

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.elberex.core.R
import com.elberex.core.addOnChangeListener
import com.elberex.core.screens.IsNewListener
import com.elberex.core.view.ElberexToolbar
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

open class ElberexPagerScreen : ElberexScreen(), IsNewListener {

    /**
     * The single tab list of this screen, used by the pager, the tab mediator and every tab method
     * below.
     */
    val adapter = ScreenPagerAdapter()

    /**
     * Inflated without attaching; AndroidScreen.created hands the result to setView before
     * onCreate runs.
     */
    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View =
        layoutInflater.inflate(R.layout.screen_pager2, container, false)

    override fun onCreate() {
        super.onCreate()
        // These lookups rely on the view that created has just set from onCreateView.
        val pager: ViewPager2 = root.findViewById(R.id.pager)
        val tabs: TabLayout = root.findViewById(R.id.tabs)
        val toolbar: ElberexToolbar = root.findViewById(R.id.toolbar)
        pager.adapter = adapter
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // getItem returns null for a position past the list, so nothing happens then. For
                // example, selecting page 1 of three tabs updates the toolbar from tab 1's screen
                // and then calls onPageChanged with position 1.
                val currentTab = adapter.getItem(position)
                currentTab?.let {
                    updateToolbar(it, toolbar)
                    onPageChanged(it, position)
                }
            }
        })
        // Makes the tab strip lay itself out again when the adapter reports a change.
        adapter.addOnChangeListener { tabs.requestLayout() }

        // Gives every tab the custom layout and takes its title from the adapter item at the same
        // position; attach keeps the tabs in step with the pager.
        TabLayoutMediator(tabs, pager) { tab, position ->
            tab.setCustomView(R.layout.tab_custom_view)
            val tabView = tab.customView?.findViewById<TextView>(R.id.tab_title) ?: return@TabLayoutMediator
            tabView.text = adapter.getItem(position)?.title
        }.attach()
        // Only the screen on the pager's current page gets these events; other pages are left
        // alone.
        addLifecycleListener(
            object : Screen.LifecycleListener {
                override fun onShowed() {
                    adapter.getItem(pager.currentItem)?.screen?.showed()
                }

                override fun onHided() {
                    super.onHided()
                    adapter.getItem(pager.currentItem)?.screen?.hided()
                }

                override fun onDestroy() {
                    super.onDestroy()
                    adapter.getItem(pager.currentItem)?.screen?.destroy()
                }

                override fun onPaused() {
                    super.onPaused()
                    adapter.getItem(pager.currentItem)?.screen?.paused()
                }
            }
        )

    }

    /**
     * Hook for subclasses, called after the toolbar update each time a page with an item is
     * selected.
     */
    open fun onPageChanged(item: ScreenPagerAdapter.TabItem, position: Int) { }

    /**
     * Only page screens that implement ToolbarListener change the toolbar; any other screen leaves
     * it as it is.
     */
    fun updateToolbar(item: ScreenPagerAdapter.TabItem, toolbar: ElberexToolbar) {
        (item.screen as? ToolbarListener)?.updateToolbar(toolbar)
    }

    /**
     * The screen is constructed but gets no view here; the view is built when its page is first
     * bound.
     */
    fun addTab(title: String, screenCls: Class<out Screen<*, *, *, *, *>>, arguments: ScreenArguments? = null) {
        val screen = module.assembleScreenUnsafe(screenCls) as Screen<*, *, *, *, ScreenArguments>
        screen.setArguments(arguments)
        val tab = ScreenPagerAdapter.TabItem(title, screen)

        adapter.addScreen(tab)
    }

    /**
     * Removes the first tab whose screen has exactly that runtime class; it does nothing when
     * there is no such tab.
     */
    fun removeTab(screenCls: Class<out Screen<*, *, *, *, *>>) {
        val tab = adapter.getItem(screenCls) ?: return
        adapter.removeScreen(tab)
    }

    /**
     * Matching uses exact class equality, so a subclass of screenCls is not found, and the pager
     * does not move.
     */
    open fun showTab(screenCls: Class<out Screen<*, *, *, *, *>>) {
        val index = adapter.indexOfScreenClass(screenCls)
        if (index != -1) {
            val pager: ViewPager2 = root.findViewById(R.id.pager)
            pager.currentItem = index
        }
    }

    /**
     * Shows the tab's is-new marker when the count is above zero and hides it at zero, for example
     * 3 gives VISIBLE and 0 gives GONE. Positions at or past the tab count are ignored.
     */
    override fun isNewChanged(position: Int, isNewCount: Int) {
        val tabs = root.findViewById<TabLayout>(R.id.tabs)
        if (position < tabs.tabCount) {
            val tab = tabs.getTabAt(position)
            val tabView = tab?.customView
            val isNewView = tabView?.findViewById<View>(R.id.tab_is_new)
            isNewView?.visibility = if (isNewCount > 0) View.VISIBLE else View.GONE
        }
    }

    /**
     * Returns null when the adapter holds no tabs.
     */
    fun getCurrentTab(): Screen<*, *, *, *, *>? {
        val pager: ViewPager2 = root.findViewById(R.id.pager)
        return adapter.getItem(pager.currentItem)?.screen
    }

    class ScreenPagerAdapter : RecyclerView.Adapter<ScreenPagerAdapter.ScreenViewHolder>() {
        class TabItem(val title: String, val screen: Screen<*, *, *, *, *>)
        class ScreenViewHolder(val root: ViewGroup) : RecyclerView.ViewHolder(root) {

            /**
             * The tab this holder showed last; it is paused and hidden before the next bind shows
             * a tab, even when the same tab is bound again.
             */
            private var prevTab: TabItem? = null

            /**
             * Shows the screen of [tab] in this holder, building it on first use.
             */
            fun bind(tab: TabItem) {
                prevTab?.let {

                    it.screen. paused()
                    it.screen.hided()
                }
                // The view is built on the first bind of its tab (setItems constructs its tabs
                // ahead, without a view); later binds reuse the already built screen and its view.
                if (tab.screen.view.root == null) {
                    // The progress view comes from the whole hierarchy the holder sits in, not
                    // from the page. The holder's context has to be an Activity for the cast to
                    // succeed.
                    itemView.rootView.findViewById<View>(R.id.progress).let { progress ->
                        tab.screen.view.initAndroidView(root, progress, itemView.context as Activity)
                        tab.screen.construct()
                        tab.screen.created()
                    }
                }
                // A holder shows one screen at a time, so earlier content is removed before the
                // new root is attached; a root still left in an earlier holder leaves it.
                root.removeAllViews()
                (tab.screen.view.root.parent as? ViewGroup)?.removeView(tab.screen.view.root)
                root.addView(tab.screen.view.root)
                tab.screen.showed()
                prevTab = tab
            }
        }

        private val items = mutableListOf<TabItem>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScreenViewHolder {
            // Each holder is a frame filling the pager; page screen roots are put into it by bind.
            val layout = FrameLayout(parent.context)
            layout.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            return ScreenViewHolder(layout)
        }

        override fun onBindViewHolder(holder: ScreenViewHolder, position: Int) {
            // getOrNull makes a position past the list bind nothing.
            items.getOrNull(position)?.let {
                holder.bind(it)
            }
        }

        override fun getItemCount(): Int = items.size

        fun setItems(items: List<TabItem>) {
            this.items.clear()
            this.items.addAll(items)
            items.forEach {
                // Construction is eager here; bind still builds each view on its tab's first bind.
                it.screen.construct()
            }
            // The count may change, so every page is bound again.
            notifyDataSetChanged()
        }

        fun addScreen(item: TabItem) {
            // The new tab is always last, so with two tabs it is inserted at index 2.
            items.add(item)
            notifyItemInserted(items.size - 1)
        }

        fun removeScreen(item: TabItem) {
            // TabItem does not override equals, so this finds the same instance, not a tab with an
            // equal title or screen.
            val index = items.indexOf(item)
            if (index == -1) return
            items.removeAt(index)
            notifyItemRemoved(index)
        }

        fun getItem(position: Int): TabItem? = items.getOrNull(position)

        /**
         * Compares exact runtime classes and returns the first match.
         */
        fun getItem(screenCls: Class<out Screen<*, *, *, *, *>>): TabItem? = items.firstOrNull(predicate = { it.screen::class.java == screenCls })

        fun indexOfScreenClass(screenCls: Class<out Screen<*, *, *, *, *>>): Int {
            return items.indexOfFirst { it.screen::class.java == screenCls }
        }
    }

    /**
     * Implemented by page screens so they can set up the shared toolbar when their page is
     * selected.
     */
    interface ToolbarListener {
        fun updateToolbar(toolbar: ElberexToolbar)
    }
}
