/*
 * Shows the user's certificates as a pull-to-refresh list grouped into expandable categories.
 * onCreate wires the RecyclerView, the CertificateAdapter, the swipe layout and the empty view. It
 * then collects the view model's items in the lifecycle scope and asks for the first load. Both a
 * pull from the top and the initial call go through viewModel.refresh(), and each emitted list
 * stops the spinner and replaces the adapter's contents. A tap on a certificate sends an analytics
 * event and then navigates to that certificate's screen.
 */
package com.elberex.results.screens.certificate_list

import android.content.res.TypedArray
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.addOnChangeListener
import com.elberex.core.lazyInject
import com.elberex.core.data.Certificate
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.screen_interfaces.ContentScreen
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.results.R
import com.elberex.results.ResultsAnalyticsService
import com.elberex.results.screens.certificate_list.adapter.CertificateAdapter
import com.elberex.results.screens.certificate_list.adapter.OnItemClickListener
import com.elberex.results.screens.certificate_list.viewmodel.CertificateListViewModel
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection
import kotlinx.coroutines.launch

internal class CertificateListScreen : ElberexScreen(), ContentScreen, OnItemClickListener {

    private val viewModel: CertificateListViewModel by viewModels()
    private val configurationManager: ConfigurationManager by lazyInject()
    private val analyticsService: ResultsAnalyticsService by lazyInject()
    private val timeHandler: ElberexTimeHandler by lazyInject()


    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(R.layout.screen_certificate_list, container, false)
    }

    override fun onCreate() {
        super.onCreate()
        view.setTitle(context.getString(R.string.info_certificate_list_title))

        val list = root.findViewById<RecyclerView>(R.id.list)
        // The configured minSectionCount goes to the adapter, which passes it to
        // setMinimalVisibleItems in its init block.
        val adapter = CertificateAdapter(configurationManager.configuration.minSectionCount, timeHandler, this)

        // The swipe layout is treated as possibly absent. Without it there is no pull-to-refresh,
        // and the collector's spinner reset does nothing.
        val layout = root.findViewById<SwipyRefreshLayout>(R.id.swipe_layout)
        layout?.let {
            it.setOnRefreshListener { viewModel.refresh() }
            it.isEnabled = true
            it.direction = SwipyRefreshLayoutDirection.TOP
            val attrs = intArrayOf(R.attr.eq_list_refresh_color)
            // This reads the theme's list refresh colour, and getColor falls back to black if the
            // attribute is unset. The finally block recycles the TypedArray whether or not setting
            // the colour throws.
            val typedArray: TypedArray = view.context.obtainStyledAttributes(attrs)
            try {
                it.setColorSchemeColors(typedArray.getColor(0, Color.BLACK))
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                typedArray.recycle()
            }
        }

        val emptyView = root.findViewById<EmptyFrameView>(R.id.empty_view)
        // The empty view starts in the loading state and keeps showing it until the flow reports
        // the list.
        emptyView.state = EmptyFrameView.State.Loading

        list.adapter = adapter
        list.layoutManager = LinearLayoutManager(context)

        // The empty view follows the adapter's own item count, so it also reacts to changes made
        // after set(), and not only to new emissions.
        adapter.addOnChangeListener {
            emptyView.isVisible = it == 0
        }

        // Each emission ends a pull-to-refresh spinner, then toggles the empty view (loaded: its
        // "nothing here" text) before the adapter gets the new list.
        lifeCycleScope.launch {
            viewModel.items.collect { items ->
                layout?.isRefreshing = false
                emptyView.state = EmptyFrameView.State.List
                emptyView.isVisible = items.isEmpty()
                adapter.set(items)
            }
        }

        // This starts the first load. Later loads come only from the swipe listener.
        viewModel.refresh()
    }

    /**
     * The analytics event is sent before navigation. The certificate id's entityType and entityId
     * pick the target screen.
     */
    override fun onItemClick(certificate: Certificate) {
        analyticsService.sendCertificateOpenEvent()
        navigate(
            BaseRouter.navigateToCertificateScreen(
                certificate.id.entityType,
                certificate.id.entityId
            )
        )
    }
}
