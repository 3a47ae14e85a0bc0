/*
 * Lists the available locales and passes the user's pick to a view model that a subclass supplies.
 * One mutable list is shared with the adapter. Each value from the locale flow replaces that
 * list's contents and redraws it. A second collector drives the progress overlay from the loading
 * flow. The load is requested only after both collectors are launched.
 */
package com.elberex.profile.screens.profile_settings.locale

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.StubAndroidView
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.view.ElberexToolbar
import com.elberex.profile.R
import kotlinx.coroutines.launch

abstract class ChangeLocaleScreen: ElberexScreen() {

    abstract val viewModel: ChangeLocaleViewModel

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(R.layout.screen_profile_settings_locale, container, false)
    }

    override fun onCreate() {
        super.onCreate()

        val toolbar: ElberexToolbar = root.findViewById(R.id.toolbar)
        val recyclerView: RecyclerView = root.findViewById(R.id.list)

        toolbar.setNavigationOnClickListener {
            navigate(Navigation.Back())
        }

        // The adapter holds this list by reference, so it is changed in place and never
        // reassigned.
        val localesList = mutableListOf<LocaleItem>()

        val adapter = LocaleAdapter(localesList) { item, _ ->
            (view as StubAndroidView).fadeInProgress()
            viewModel.onSelectLocale(item)
            (view as StubAndroidView).fadeOutProgress()
        }

        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter

        lifeCycleScope.launch {
            // localesFlow is a StateFlow, so this collector gets the current list at once, even if
            // request() finished before collection began.
            viewModel.localesFlow.collect {
                localesList.clear()
                localesList.addAll(it)
                // Selection is set to position 0 on every new list, before the full refresh below.
                adapter.setSelected(0)
                adapter.notifyDataSetChanged()
            }
        }

        lifeCycleScope.launch {
            // The loading flow has no replay, so the overlay only reflects values emitted while
            // this collector is running.
            viewModel.loading.collect { isLoading ->
                if (isLoading) {
                    (view as StubAndroidView).fadeInProgress()
                } else {
                    (view as StubAndroidView).fadeOutProgress()
                }
            }
        }

        viewModel.request()

    }
}
