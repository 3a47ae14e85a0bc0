/*
 * Builds one DiscoverListScreen per category and keeps the search query and sort index that every
 * tab lists with. Each refresh reuses the tab already made for a category id and assembles only
 * the new ones, then pushes the current sort and query to all tabs; search and sort changes push
 * them again. Clicks and page changes are also sent as analytics events.
 */
package com.elberex.discover.screens.pager

import com.elberex.core.services.repository.runCoroutine
import com.elberex.discover.DiscoverRouter
import com.elberex.discover.data.beans.DiscoverCategoryBean
import com.elberex.discover.screens.list.DiscoverListArguments
import com.elberex.discover.screens.list.DiscoverListScreen
import com.elberex.discover.services.DiscoverAnalyticService
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import com.elberex.screens.types.base.presenter.Presenter
import javax.inject.Inject

/**
 * Makes a tab per category; the search query and the sort (default, date, rating, popular) apply
 * to every tab.
 */
class DiscoverPagerPresenter @Inject constructor(
    private val analyticService: DiscoverAnalyticService
) : Presenter<DiscoverRouter, DiscoverPagerView, DiscoverPagerInteractor, ScreenArguments>() {

    /**
     * Index into SORTS, chosen in the sort dialog; 0 sends no sort parameter.
     */
    private var sort = 0
    private var query: String? = null
    private var pages: List<DiscoverListScreen> = emptyList()

    override fun viewCreated() {
        super.viewCreated()
        analyticService.sendDiscoverModuleOpenEvent()
        onRefresh()
    }

    fun onRefresh() {
        // Offline, the categories still load after the message, from those kept on the device.
        if (!interactor.isOnline) view.showNoNetworkMessage()
        runCoroutine<List<DiscoverCategoryBean>> {
            execute { interactor.getCategories() }
            // A category seen before keeps its screen, so its list is not rebuilt; a category no
            // longer returned loses its tab.
            onSuccess { categories ->
                pages = categories.map { category ->
                    pages.firstOrNull { it.arguments.categoryId == category.id }
                        ?: screen.module.assembleScreenUnsafe(DiscoverListScreen::class.java, DiscoverListArguments(category.id, category.name))
                }
                view.setScreens(pages)
                // Tabs whose view is not created yet only store these values.
                pages.forEach { it.presenter.reload(SORTS[sort], query) }
            }
            onError {
                pages = emptyList()
                view.setScreens(pages)
            }
        }
    }

    fun onSearchQueryChanged(text: String) {
        // "  ab " becomes "ab"; blank text becomes null, which lists everything.
        query = text.trim().takeIf { it.isNotEmpty() }
        pages.forEach { it.presenter.reload(SORTS[sort], query) }
    }

    fun onSearchClick() {
        analyticService.sendSearchClickEvent()
    }

    fun onSortClick() {
        analyticService.sendSortClickEvent()
        // The dialog opens on the current index, and the chosen index must fall within SORTS, from
        // 0 to 3.
        view.showSortDialog(sort) { chosen ->
            sort = chosen
            pages.forEach { it.presenter.reload(SORTS[sort], query) }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    fun onPageChanged(left: Screen<*, *, *, *, *>?, position: Int) {
        // Only an analytics event; the page and position are not used.
        analyticService.sendTabClickEvent()
    }

    private companion object {
        /** The server's names of the sort dialog's choices, in its order. */
        val SORTS = listOf(null, "date", "rating", "popular")
    }
}
