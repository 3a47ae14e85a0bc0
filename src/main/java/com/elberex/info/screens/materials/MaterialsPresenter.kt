package com.elberex.info.screens.materials

import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsGroupComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.moduleConfiguration
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.repository.EmitBuilder
import com.elberex.core.services.repository.runCoroutine
import com.elberex.info.InfoAndroidRouter
import com.elberex.info.data.local.InfoCategory
import com.elberex.info.services.RedirectToHtmlException
import com.elberex.screens.android.screen.list.ListPresenter
import javax.inject.Inject

/**
 * Lists the arguments' category (the catalogue's categories at its root); a category row opens
 * that category, a material row the material. A search query lists what matches instead.
 */
class MaterialsPresenter @Inject constructor() :
    ListPresenter<InfoAndroidRouter, MaterialsView, MaterialsInteractor, MaterialsArguments>(),
    OnComponentClickListener {

    private var query = ""

    override fun viewCreated() {
        super.viewCreated()
        load()
    }

    override fun onRefresh() = if (query.isEmpty()) load() else search(query)

    private fun load() {
        val minimal = BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java).configuration.minSectionCount
        interactor.getSubCategories(
            arguments?.categoryId, minimal, MaterialsInteractor.CATEGORY_VIEW,
            EmitBuilder<Pair<InfoCategory?, Map<ComponentData, List<ComponentData>>>>()
                .onStart { view.fadeInProgress() }
                .onSuccess { (category, groups), _ ->
                    view.setTitle(category?.name ?: moduleConfiguration.title.orEmpty())
                    view.showGroups(groups, false)
                }
                .onError { view.showError(it is RedirectToHtmlException) }
                .onCompleted { view.fadeOutProgress() }
                .build()
        )
    }

    fun onSearchQueryChanged(text: String) {
        query = text.trim()
        if (query.isEmpty()) load() else search(query)
    }

    private fun search(text: String) {
        runCoroutine<MaterialsInteractor.SearchResult> {
            execute { interactor.getMaterialsBySearch(text, 1) }
            onSuccess { if (text == query) view.showGroups(it.items, true) }
            onError { view.showError(false) }
        }
    }

    override fun onComponentClick(componentData: ComponentData, action: String?) {
        val id = componentData.get<IdComponent>()?.id ?: return
        if (componentData.contains(IsGroupComponent)) router.startCategoryScreen(id) else router.startMaterialScreen(id)
    }

    override fun destroy() {
        interactor.cancel()
        super.destroy()
    }
}
