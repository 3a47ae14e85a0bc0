/*
 * A horizontal adapter listing the tests in a TestData. Each row inflates material_holder_ds into
 * a TestsItemHolder that shares the widget click listener.
 */
package com.elberex.profile.screens.dashboard.adapter.tests

import android.view.LayoutInflater
import android.view.ViewGroup

import com.elberex.core.R
import com.elberex.core.view.results_widget.Test
import com.elberex.core.view.results_widget.TestData
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHorizontalAdapter
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

class TestsAdapter(
    val clickListener: DashboardAdapter.WidgetClickListener
) : CommonWidgetHorizontalAdapter<TestData, Test>() {

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): CommonWidgetHolder<Test> {
        return TestsItemHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.material_holder_ds, parent, false),
            clickListener
        )
    }

    override fun getItemCount(): Int {
        // Returns zero rows when no data has been set or the tests list is null, so the strip is
        // empty until data arrives.
        return items?.tests?.size ?: 0
    }

    override fun onBindViewHolder(holder: CommonWidgetHolder<Test>, position: Int) {
        // A row is bound only when its test is non-null, so a null entry leaves the holder showing
        // whatever it showed before.
        items?.tests?.get(position)?.let(holder::onBind)
    }
}
