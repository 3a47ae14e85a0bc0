/*
 * Builds a tabbed screen from a fixed list of screen classes. bind assembles one child screen per
 * class through the module, in the same order. created then hands them to the view before the
 * superclass's created runs, so the pages exist by the time the screen finishes being created. If
 * created ran before bind, the view would get an empty list.
 */
package com.elberex.core.screens

import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import com.elberex.screens.ScreenModule
import com.elberex.screens.routing.RouterWrapper
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.screens.types.base.presenter.Presenter

/**
 * A screen of fixed tabs: one child screen of each of [getScreenClasses], in that order, shown as
 * the pages of its [InfinityPagerView]. The child screens are assembled when the screen is bound
 * to its module (so [screens] may be given arguments before they are built), and handed to the
 * view when the screen is created.
 */
abstract class PagerAndroidScreen<
        ROUTER : RouterWrapper,
        PRESENTER : Presenter<in ROUTER, in VIEW, INTERACTOR, ARGUMENTS>,
        VIEW : InfinityPagerView<PRESENTER>,
        INTERACTOR : Interactor,
        ARGUMENTS : ScreenArguments>(
    presenter: PRESENTER,
    view: VIEW,
    interactor: INTERACTOR
) : Screen<ROUTER, PRESENTER, VIEW, INTERACTOR, ARGUMENTS>(presenter, view, interactor) {

    /** The tabs' screens, in the order of [getScreenClasses]; empty until the screen is bound. */
    var screens: List<Screen<*, *, *, *, *>> = emptyList()
        private set

    abstract fun getScreenClasses(): Array<Class<out Screen<*, *, *, *, *>>>

    override fun bind(module: ScreenModule<*, *>) {
        super.bind(module)
        // Binding again replaces the list with freshly assembled screens.
        screens = getScreenClasses().map { module.assembleScreenUnsafe(it) }
    }

    override fun created() {
        view.setScreens(screens)
        super.created()
    }
}
