/*
 * Pager view of the result tabs. It sets the module title each time it is shown and can jump to a
 * tab.
 */
package com.elberex.results.screens.main

import com.elberex.core.getModuleTitle
import com.elberex.core.screens.InfinityPagerView

/** The result tabs under the module's title. */
class MainResultsView : InfinityPagerView<MainResultsPresenter>() {

    override fun showed() {
        setTitle(getModuleTitle())
        super.showed()
    }

    /** Shows the tab at [position]. */
    fun selectTab(position: Int) {
        // Jumps straight to the page without the scroll animation.
        pagerView.setCurrentItem(position, false)
    }
}
