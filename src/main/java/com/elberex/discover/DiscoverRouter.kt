/*
 * Opens the discover screens. The feed always becomes the root, and a numeric next link segment
 * then pushes that material's details on top.
 */
package com.elberex.discover

import com.elberex.core.parser.Deeplink
import com.elberex.core.screens.BaseRouter
import com.elberex.discover.screens.details.DiscoverMaterialDetailsArguments
import com.elberex.discover.screens.details.DiscoverMaterialDetailsScreen
import com.elberex.discover.screens.pager.DiscoverPagerScreen
import com.elberex.router.Router
import com.elberex.screens.Screen
import javax.inject.Inject

/** The discover module (type "discovers"): the feed first; a link "{materialId}" opens that material over it. */
class DiscoverRouter @Inject constructor(router: Router<Screen<*, *, *, *, *>>) : BaseRouter(router) {

    override fun start(deeplink: Deeplink?) {
        setRoot(DiscoverPagerScreen::class.java)
        // A segment "42" opens material 42 over the feed. "abc", no segment or no link leaves only
        // the feed.
        deeplink?.nextSegmentOrNull?.toIntOrNull()?.let(::startDetailsScreen)
    }

    /**
     * Also used on its own to open a material over the current stack.
     */
    fun startDetailsScreen(id: Int) {
        forward(DiscoverMaterialDetailsScreen::class.java, DiscoverMaterialDetailsArguments(id))
    }
}
