/*
 * Shows one test as a MaterialComponentView card and reports taps as "test" with the test's id.
 * onBind turns the test's integer flags into status badges and builds a MaterialDataDs that holds
 * only the name, the statuses and the TESTS type. It then picks a placeholder based on whether the
 * test is being checked, and sets the material.
 */
package com.elberex.profile.screens.dashboard.adapter.tests

import android.view.View

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.R
import com.elberex.core.app.BaseApp
import com.elberex.core.data.MaterialDataDs
import com.elberex.core.data.MaterialDataTypeDs
import com.elberex.core.providers.ContentIconProvider
import com.elberex.core.view.MaterialComponentView
import com.elberex.core.view.results_widget.Test
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

class TestsItemHolder(
    view: View,
    clickListener: DashboardAdapter.WidgetClickListener
) :
    CommonWidgetHolder<Test>(view) {

    /**
     * The icon provider is looked up in the application's assembly once for each holder.
     */
    private val contentIconProvider: ContentIconProvider =
        BaseApp.getApplication().assembly.getInstance(ContentIconProvider::class.java)

    private val materialView: MaterialComponentView by lazy {
        itemView.findViewById<MaterialComponentView>(R.id.material_view)
    }

    init {
        itemView.setOnClickListener {
            // Before the first bind actualData is null, so a tap sends nothing.
            actualData?.let { data -> clickListener.onWidgetClick("test", data.id, null) }
        }
    }

    override fun onBind(actualData: Test) {
        super.onBind(actualData)

        val status = mutableListOf<StatusMaterial>()

        // NEW and CHECKED never appear together, and NEW wins. For example, isNew=1, isChecked=1,
        // completed=1 and isChecking=0 give [NEW, SUCCESS].
        if (actualData.isNew == 1) {
            status.add(StatusMaterial.NEW)
        } else if (actualData.isChecked == 1) {
            status.add(StatusMaterial.CHECKED)
        }
        // SUCCESS and ON_CHECKING rule each other out through isChecking. A completed test that is
        // still being checked shows only ON_CHECKING.
        if (actualData.completed == 1 && actualData.isChecking == 0) status.add(StatusMaterial.SUCCESS)
        if (actualData.isChecking == 1) status.add(StatusMaterial.ON_CHECKING)

        // The description fields are left empty and the numeric fields are zero, so the card is
        // driven only by the name and the statuses.
        val test = MaterialDataDs(
            actualData.name,
            "",
            "",
            status,
            0,
            0,
            MaterialDataTypeDs.TESTS
        )
        // A test under checking gets a fixed checking stub. Every other test gets the secondary
        // icon for "tests".
        if (actualData.isChecking == 1) {
            materialView.setPlaceholder(R.drawable.ic_stub_checking_material_component)
        } else materialView.setPlaceholder(contentIconProvider.getIconSecondary("tests"))

        materialView.setImage(null, true)
        materialView.setMaterial(test)
    }
}
