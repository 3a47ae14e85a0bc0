/*
 * Drives the details screen: it loads on view creation and on pull to refresh, shows progress
 * during the load, and sends taps on active material rows to the router.
 */
package com.elberex.rating.screens.detalization

import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.services.repository.runCoroutine
import com.elberex.core.view.adapters.header_expandable.Category
import com.elberex.dataset.Pair
import com.elberex.rating.RatingRouter
import com.elberex.rating.data.beans.HeaderBean
import com.elberex.rating.data.models.RatingMaterialModel
import com.elberex.screens.android.screen.list.ListPresenter
import javax.inject.Inject

/** Loads the details of the arguments' user; a tapped row with a link opens it. */
class DetalizationPresenter @Inject constructor() :
    ListPresenter<RatingRouter, DetalizationView, DetalizationInteractor, DetalizationArguments>(),
    OnComponentClickListener {

    override fun viewCreated() {
        super.viewCreated()
        load()
    }

    override fun onRefresh() = load()

    private fun load() {
        // Progress fades in at the start and out on completion. Success fills the list with the
        // header and sections; any error shows the connection notice.
        runCoroutine<Pair<HeaderBean, Map<Category, List<RatingMaterialModel>>>> {
            onStart { view.fadeInProgress() }
            // Uses the arguments' user id: either the user named by the link or the logged-in
            // user.
            execute { interactor.getDetails(arguments.userId) }
            onSuccess { view.showDetails(it.first, it.second) }
            onError { view.showNetworkError() }
            onCompleted { view.fadeOutProgress() }
        }
    }

    fun onMaterialClick(material: RatingMaterialModel) {
        // Inactive rows and rows with an empty link do nothing; the others open through
        // RatingRouter.openLink.
        if (material.isActive && material.deeplink.isNotEmpty()) router.openLink(material.deeplink)
    }

    /** A KPI row; KPI has no screen of its own here, so nothing opens. */
    override fun onComponentClick(componentData: ComponentData, action: String?) = Unit
}
