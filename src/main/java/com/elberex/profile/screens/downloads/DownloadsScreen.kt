/*
 * Lists the downloaded programs as name and size rows and offers removing them all. onCreate wires
 * the views, then collects the view model's items into the nested adapter and toggles the empty
 * placeholder and the remove-all button. Only after that does it ask the view model to load. A tap
 * on remove-all is handed to the view model, which asks for confirmation and reloads, and the
 * reload reaches this screen through the same collector.
 */
package com.elberex.profile.screens.downloads

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.view.ElberexToolbar
import com.elberex.profile.R
import kotlinx.coroutines.launch

/** The user's downloads: each downloaded learning program with its size, and "delete all". */
class DownloadsScreen : ElberexScreen() {
    private val viewModel: DownloadsViewModel by viewModels()

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View =
        layoutInflater.inflate(R.layout.screen_profile_downloads, container, false)

    override fun onCreate() {
        super.onCreate()
        root.findViewById<ElberexToolbar>(R.id.toolbar).setNavigationOnClickListener { navigate(Navigation.Back()) }
        val list = root.findViewById<RecyclerView>(R.id.list)
        val empty = root.findViewById<View>(R.id.empty)
        val removeAll = root.findViewById<View>(R.id.remove_all)
        val adapter = DownloadsAdapter()
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        removeAll.setOnClickListener { viewModel.onRemoveAllClick() }
        // The state starts as null, so both the placeholder and remove-all stay hidden until the
        // first load ends.
        lifeCycleScope.launch {
            viewModel.items.collect { items ->
                adapter.items = items.orEmpty()
                // An empty placeholder needs a loaded, empty list; null (not loaded yet) gives
                // false here.
                empty.isVisible = items?.isEmpty() == true
                // Remove-all is hidden both before loading (null) and when nothing is downloaded.
                removeAll.isVisible = !items.isNullOrEmpty()
            }
        }
        // The load starts after the collector is running; each result then flows into the adapter.
        viewModel.request()
    }

    /**
     * Holds no state beyond the list it is given; each row shows an item's name and its already
     * formatted size text.
     */
    private class DownloadsAdapter : RecyclerView.Adapter<DownloadsAdapter.Holder>() {
        var items: List<DownloadsViewModel.Item> = emptyList()
            set(value) {
                field = value
                // Every new list redraws all rows, since no per-item diff is computed.
                notifyDataSetChanged()
            }

        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val name: TextView = view.findViewById(R.id.title)
            val size: TextView = view.findViewById(R.id.description)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_profile_key_value, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.name.text = items[position].name
            holder.size.text = items[position].size
        }

        override fun getItemCount() = items.size
    }
}
