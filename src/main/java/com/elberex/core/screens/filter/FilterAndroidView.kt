/*
 * Sets up a vertical list backed by a FilterAdapter whose clicks go to the presenter. It keeps two
 * values the presenter sets: the title read by getTitle and whether the clear item is shown.
 * Selection is changed in place on the adapter's own rows by adding or removing
 * IsSelectedComponent. Only the changed rows are then redrawn, found by their position in the
 * adapter's items.
 */
package com.elberex.core.screens.filter

import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.data.ParentIdComponent
import com.elberex.core.data.TypeIdComponent
import com.elberex.screens.android.screen.base.AndroidView
import javax.inject.Inject

/**
 * The filter screen's view: the option rows, "clear" in the action bar while something is chosen,
 * and the "done" button.
 */
class FilterAndroidView @Inject constructor() : AndroidView<FilterPresenter>() {

    /**
     * Created on first use in bindView, with the presenter as the click listener.
     */
    private val adapter by lazy { FilterAdapter(presenter) }

    private var title: String? = null

    private var hasFilters = false

    override fun getLayoutId(): Int = R.layout.screen_filter

    override fun bindView(view: View) {
        val list = view.findViewById<RecyclerView>(R.id.list)
        list.layoutManager = LinearLayoutManager(view.context)
        list.adapter = adapter
        view.findViewById<View>(R.id.done).setOnClickListener { presenter.onDoneClick() }
    }

    /**
     * setTitle only stores the value read here.
     */
    override fun getTitle(): String = title ?: context.getString(R.string.common_filter_title_text)

    fun setTitle(title: String) {
        this.title = title
    }

    override fun getMenuResourceId(): Int = R.menu.menu_filter

    override fun prepareMenu(menu: Menu) {
        menu.findItem(R.id.clear)?.isVisible = hasFilters
    }

    override fun onMenuItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.clear) return false
        presenter.onClearClick()
        return true
    }

    /** Shows "clear" only while [hasFilters]. */
    fun updateMenuOptions(hasFilters: Boolean) {
        this.hasFilters = hasFilters
        // Invalidating makes the activity build the menu again, so the clear item follows the new
        // value.
        activity?.invalidateOptionsMenu()
    }

    fun setItems(items: List<ComponentData>) {
        adapter.setItems(items)
    }

    /**
     * Chooses [item] in group [groupId] ([selected]) or clears it. In a single-choice group the
     * other options are cleared; elsewhere choosing toggles the option.
     */
    fun setSelectedInGroup(item: ComponentData, groupId: Int, selected: Boolean = true) {
        // Type 1 marks a single-choice option here; an option's group is the id in its
        // ParentIdComponent.
        val isSingleChoice = item[TypeIdComponent::class.java]?.typeId == 1
        when {
            !selected -> item -= IsSelectedComponent
            isSingleChoice -> {
                adapter.items
                    .filter { it !== item && it[ParentIdComponent::class.java]?.id == groupId && it.contains(IsSelectedComponent) }
                    .forEach {
                        it -= IsSelectedComponent
                        notifyItemChanged(it)
                    }
                item += IsSelectedComponent
            }
            // Choosing an option that is already chosen clears it, except for type 5 rows, which
            // stay chosen. For example, tapping a selected type 2 option unselects it, and tapping
            // it again selects it.
            item.contains(IsSelectedComponent) && item[TypeIdComponent::class.java]?.typeId != 5 -> item -= IsSelectedComponent
            else -> item += IsSelectedComponent
        }
        notifyItemChanged(item)
    }

    fun notifyItemChanged(item: ComponentData) {
        val position = adapter.items.indexOf(item)
        // A row not in the adapter's list (index -1) is not redrawn.
        if (position != -1) adapter.notifyItemChanged(position)
    }
}
