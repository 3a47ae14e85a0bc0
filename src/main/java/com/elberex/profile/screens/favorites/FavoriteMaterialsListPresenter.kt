/*
 * Keeps the favourites twice: items holds everything from the last load, and shown holds what
 * survives the search, the chosen filters and the sort. update() rebuilds shown after every change
 * to these. Positions that come back from the view index into shown, while open() looks items up
 * in items. Filter choices are parallel boolean arrays indexed like filters, and the dialog edits
 * a copy that is committed only on apply. Work that loads or removes runs in a main-thread scope,
 * which destroy() cancels.
 */
package com.elberex.profile.screens.favorites

import android.content.DialogInterface
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.ModuleComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.user.UserStorage
import com.elberex.core.providers.FilterItem
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.profile.ProfileAndroidRouter
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.screen.list.ListPresenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import javax.inject.Inject

/**
 * The favourites list: it shows the stored favourites at once and again after the server's list
 * is fetched; the user narrows them by a search of their titles and by content type, and sorts
 * them (recently added, A to Z, Z to A). A row opens its material; its actions open the material's
 * module or remove it from the favourites.
 */
internal class FavoriteMaterialsListPresenter @Inject constructor() :
    ListPresenter<ProfileAndroidRouter, FavoriteMaterialsListView, FavoriteMaterialsListInteractor, ScreenArguments>(),
    DialogInterface.OnMultiChoiceClickListener {

    /**
     * SupervisorJob keeps one failed launch from cancelling the others; Main.immediate lets the
     * view be touched directly after the IO switches.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * It is resolved from the app's assembly on first use, not injected.
     */
    private val configurationManager by lazy { BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java) }

    /**
     * Mutable because a removal takes its entry out without a reload.
     */
    private var items: MutableList<ComponentData> = mutableListOf()
    private var filters: List<FilterItem> = emptyList()
    /**
     * Indexed like filters, so its size must always match filters.size.
     */
    private var chosenFilters = BooleanArray(0)
    /**
     * The filter dialog's working copy; closing the dialog without apply leaves chosenFilters as
     * it was.
     */
    private var pendingFilters = BooleanArray(0)
    private var query = ""
    /**
     * Holds a sort dialog position, which is compared with the SORT_ constants.
     */
    private var sort = SORT_RECENT
    private var shown: List<ComponentData> = emptyList()
    /**
     * The breadcrumb list of the item whose actions dialog opened last; onGoToMaterialClick finds
     * that item by it.
     */
    private var crumbs: List<ComponentData> = emptyList()
    /** The menu's search, filter and sort are hidden for an empty list; favorites that come later make the menu again. */
    private var menuHidden = false

    override fun viewCreated() {
        super.viewCreated()
        load()
    }

    override fun onRefresh() = load()

    /** Shows the stored favourites, then fetches the server's and shows them again. */
    private fun load() {
        scope.launch {
            // The stored list is shown at once; without a connection, loading stops there.
            show(withContext(Dispatchers.IO) { interactor.getFavorites() })
            if (!interactor.isConnected()) return@launch
            // A failed fetch is caught, so the stored list stays on screen and no error is shown.
            val fetched = withContext(Dispatchers.IO) { runCatching { interactor.fetch() } }
            if (fetched.isSuccess) show(withContext(Dispatchers.IO) { interactor.getFavorites() })
        }
    }

    private fun show(data: ComponentData) {
        // Data without a ListComponent gives an empty list.
        items = (data.data[ListComponent::class.java] as? ListComponent)?.items.orEmpty().toMutableList()
        val loaded = interactor.getFilters(data)
        if (loaded != filters) {
            // The choice follows equal filters across a reload, and this must run before filters
            // is replaced. For example, old [A, B] with B chosen and new [B, C] give [true,
            // false].
            chosenFilters = BooleanArray(loaded.size) { index -> filters.indexOf(loaded[index]).let { it >= 0 && chosenFilters[it] } }
            filters = loaded
        }
        update()
    }

    /** Applies the search, the filters and the sort to the items and shows what is left. */
    private fun update() {
        // These are the filters currently chosen; none chosen means no type restriction.
        val types = filters.filterIndexed { index, _ -> chosenFilters[index] }
        shown = items
            .filter { title(it).contains(query, ignoreCase = true) }
            .filter { item -> types.isEmpty() || types.any { it.type == type(item) && it.moduleId == moduleId(item) } }
            .let { list ->
                when (sort) {
                    // Titles are lowercased, so case does not split the order; SORT_RECENT keeps
                    // the stored order.
                    SORT_A_Z -> list.sortedBy { title(it).lowercase() }
                    SORT_Z_A -> list.sortedByDescending { title(it).lowercase() }
                    else -> list
                }
            }
        if (types.isEmpty()) view.filterByDefault() else view.filterApplied()
        // No favourites at all gives the no-favourites state and hides the menu. Favourites with
        // nothing matching gives only the empty placeholder.
        if (items.isEmpty()) hideMenu() else if (shown.isEmpty()) view.showEmptyPlaceholder()
        // Once favourites exist again, the menu is rebuilt with search, filter and sort.
        if (items.isNotEmpty() && menuHidden) {
            menuHidden = false
            view.invalidateOptionsMenu()
        }
        view.setData(shown)
    }

    /**
     * Called after the menu is rebuilt; restores the search text and the filter mark the rebuild
     * lost.
     */
    fun onMenuPrepared() {
        if (query.isNotEmpty()) {
            view.expandSearch()
            view.setQuery(query)
        }
        if (chosenFilters.any { it }) view.filterApplied()
        if (items.isEmpty() && shown.isEmpty()) hideMenu()
    }

    private fun hideMenu() {
        menuHidden = true
        view.showNoFavorites()
    }

    fun onSearchChange(text: String) {
        // Repeated identical text does not rebuild the list.
        if (text == query) return
        query = text
        update()
    }

    fun onSortClick() = view.showSortDialog(sort)

    fun onSortApplyClick(position: Int) {
        // A negative position (no choice made) leaves the sort as it is.
        if (position < 0) return
        sort = position
        update()
    }

    fun onFilterClick() {
        // A copy, so ticking in the dialog never changes the applied filters directly.
        pendingFilters = chosenFilters.copyOf()
        view.showFilterDialog(filters, pendingFilters)
    }

    override fun onClick(dialog: DialogInterface?, which: Int, isChecked: Boolean) {
        // An index outside the array is ignored.
        if (which in pendingFilters.indices) pendingFilters[which] = isChecked
    }

    fun onFilterApplyClick() {
        chosenFilters = pendingFilters.copyOf()
        update()
    }

    fun onMaterialClick(id: Int, type: String, cards: Map<String, Int>, comingDate: Long?, isOffline: Boolean) {
        // Without a connection, only an item marked offline may open.
        if (!isOffline && !interactor.isConnected()) {
            view.showNetworkError()
            return
        }
        // The parent id is the last value in the map's iteration order, or 0 when the map is
        // empty.
        open(id, type, cards.values.lastOrNull() ?: 0)
    }

    fun onMaterialActionsClick(type: String, id: Int, name: String, items: List<ComponentData>, date: Long?, position: Int) {
        // Remembered for onGoToMaterialClick, which receives no item id of its own.
        crumbs = items
        view.showFavoriteActionsDialog(id, type, name, items, date, position)
    }

    /**
     * Opens the material of a favourite at a level of its breadcrumbs: its module's first level
     * opens the module, a deeper one the material itself.
     */
    fun onGoToMaterialClick(entityType: String, parents: Map<String, Int>, time: Long?) {
        // The item is the shown one with the same type and breadcrumbs; if there is none, nothing
        // happens.
        val item = shown.firstOrNull { type(it) == entityType && crumbs == (it.data[ListComponent::class.java] as? ListComponent)?.items }
            ?: return
        val id = (item.data[IdComponent::class.java] as? IdComponent)?.id ?: return
        val level = parents.values.lastOrNull()
        // The item's own module id wins; otherwise it is the supported module configured for the
        // type.
        val moduleId = moduleId(item) ?: moduleTypes[entityType]?.let { configurationManager.getSupportModuleConfiguration(it)?.id }
        // The module opens only when the given level equals the first crumb's id and a module id
        // exists. For example, parents ending in 12 with a first crumb of id 12 open the module.
        if (level != null && level == crumbs.firstOrNull()?.let { (it.data[IdComponent::class.java] as? IdComponent)?.id } && moduleId != null) {
            router.navigate(ProfileAndroidRouter.ModuleLink(configurationManager.getModuleConfiguration(moduleId)?.type ?: entityType, moduleId))
        } else {
            // It is passed as offline, so the connection check in onMaterialClick is skipped.
            onMaterialClick(id, entityType, parents, time, true)
        }
    }

    fun onRemoveFromFavoriteClick(entityType: String, entityId: Int, position: Int) {
        scope.launch {
            // The lists change only after this call returns.
            withContext(Dispatchers.IO) { interactor.updateFavorite(entityType, entityId) }
            // Position indexes shown; an out-of-range position gives null, and then neither items
            // nor shown changes.
            val removed = shown.getOrNull(position)
            items.remove(removed)
            shown = shown - listOfNotNull(removed)
            view.removeFromList(position)
            view.showRemovedFromFavoriteToast()
            // Removing the last favourite hides the menu, as an empty load would.
            if (items.isEmpty()) hideMenu()
        }
    }

    /** Opens favourite [id] of [type] (a type string of the list); [parentId] is its category where it has one. */
    private fun open(id: Int, type: String, parentId: Int) {
        // May be null; only the learning types read a module id from it, and the others use the
        // configured module.
        val item = items.firstOrNull { type(it) == type && (it.data[IdComponent::class.java] as? IdComponent)?.id == id }
        val module = moduleTypes[type]?.let { configurationManager.getSupportModuleConfiguration(it) }
        // Every branch returns without navigating when it has no module id, and unknown types do
        // too.
        val navigation: Navigation = when (type) {
            "learning_programs" -> ProfileAndroidRouter.toLearningItem(item?.let(::moduleId) ?: module?.id ?: return, null, id)
            "trajectory" -> ProfileAndroidRouter.toLearningItem(item?.let(::moduleId) ?: module?.id ?: return, id, null)
            "info_material" -> ProfileAndroidRouter.toInfoMaterialScreen(module?.id ?: return, parentId, id)
            "info" -> ProfileAndroidRouter.toInfoCategoryScreen(module?.id ?: return, id)
            "task" -> ProfileAndroidRouter.toTaskScreen(module?.id ?: return, id)
            "team" -> ProfileAndroidRouter.toEmployeeScreen(module?.id ?: return, id,
                BaseApp.getApplication().assembly.getInstance(UserStorage::class.java).user.id)
            "tests" -> ProfileAndroidRouter.toTestScreen(module?.id ?: return, id)
            "interviews" -> ProfileAndroidRouter.toSurveyScreen(module?.id ?: return, id)
            "competency" -> ProfileAndroidRouter.toCompetenciesScreen(module?.id ?: return, id)
            "events" -> ProfileAndroidRouter.toEventScreen(module?.id ?: return, id)
            "discover" -> ProfileAndroidRouter.toDiscoverScreen(module?.id ?: return, id)
            "gift" -> ProfileAndroidRouter.toGiftShopScreen(module?.id ?: return, id)
            else -> return
        }
        router.navigate(navigation)
    }

    override fun destroy() {
        super.destroy()
        // Loads and removals still running are cancelled with the screen.
        scope.cancel()
    }

    /**
     * A missing title counts as empty, so it matches only an empty query and sorts as "".
     */
    private fun title(item: ComponentData) = (item.data[TitleComponent::class.java] as? TitleComponent)?.title.orEmpty()

    private fun type(item: ComponentData) = (item.data[TypeStringComponent::class.java] as? TypeStringComponent)?.type

    private fun moduleId(item: ComponentData) = (item.data[ModuleComponent::class.java] as? ModuleComponent)?.moduleId

    private companion object {
        /**
         * The values are the sort dialog's positions, handed back by onSortApplyClick.
         */
        const val SORT_RECENT = 0
        const val SORT_A_Z = 1
        const val SORT_Z_A = 2

        /** The module type of each type string of the list. */
        val moduleTypes = mapOf(
            "learning_programs" to "learning_items",
            "trajectory" to "learning_items",
            "info_material" to "infos",
            "info" to "infos",
            "task" to "tasks",
            "team" to "team",
            "tests" to "evaluations",
            "interviews" to "evaluations",
            "competency" to "evaluations",
            "events" to "events",
            "discover" to "discovers",
            "gift" to "shop"
        )
    }
}
