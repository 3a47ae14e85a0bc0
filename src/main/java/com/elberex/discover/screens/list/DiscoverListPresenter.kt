/*
 * Loads one category's materials when its view is created, and again whenever the pager calls
 * reload with a new sort or search query. onRefresh remembers the query it asked with and drops an
 * answer that arrives after the query has changed.
 */
package com.elberex.discover.screens.list

import com.elberex.core.services.repository.runCoroutine
import com.elberex.discover.DiscoverRouter
import com.elberex.discover.data.beans.DiscoverBean
import com.elberex.screens.android.screen.list.ListPresenter
import javax.inject.Inject

/** Lists the category's materials in the pager's order and search; a tapped one opens. */
class DiscoverListPresenter @Inject constructor() :
    ListPresenter<DiscoverRouter, DiscoverListView, DiscoverListInteractor, DiscoverListArguments>() {

    private var sort: String? = null
    private var query: String? = null

    override fun viewCreated() {
        super.viewCreated()
        onRefresh()
    }

    /** Lists again in [sort] order, holding [query] (all when null). */
    fun reload(sort: String?, query: String?) {
        this.sort = sort
        this.query = query
        // Before the view exists, only the values are stored; viewCreated then lists with them.
        if (view.root != null) onRefresh()
    }

    override fun onRefresh() {
        val asked = query
        runCoroutine<List<DiscoverBean>> {
            execute { interactor.getDiscovers(arguments.categoryId, sort, asked) }
            // For example, the user types "ab" and then "abc": if the answer for "ab" arrives
            // after "abc" was set, it is dropped.
            onSuccess { if (asked == query) view.showItems(it) }
            onError { view.showItems(emptyList()) }
        }
    }

    fun onItemClick(bean: DiscoverBean) {
        router.startDetailsScreen(bean.id)
    }
}
