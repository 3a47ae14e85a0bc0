package com.elberex.core.experemental.screens

import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elberex.core.app.BaseApp
import com.elberex.core.screens.empty.EmptyPresenter
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import com.elberex.screens.routing.RouterWrapper
import com.elberex.screens.types.base.interactor.Interactor

/**
 * Base class for any screens.
 */
@ScreenOptions(hasActionBar = OptionValue.DISABLED)
open class AndroidScreen : Screen<RouterWrapper, EmptyPresenter, StubAndroidView, Interactor, ScreenArguments>(
    BaseApp.getApplication().getAssembly().getInstance(EmptyPresenter::class.java),
    BaseApp.getApplication().getAssembly().getInstance(StubAndroidView::class.java),
    BaseApp.getApplication().getAssembly().getInstance(Interactor::class.java)
) {
    /**
     * Inflates screen content.
     * @param layoutInflater [LayoutInflater] instance.
     * @param container container root view of screen.
     */
    open fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View? = null

    /**
     * Called after the view has been inflated.
     */
    open fun onCreate() {}

    /**
     * Call when view is in show state.
     */
    open fun onResume() {}

    /**
     * 	Called when view will leave scene.
     */
    open fun onPause() {}

    /**
     * Called when view will be fully destroyed.
     */
    open fun onDestroy() {}

    /**
     * Provide config changes.
     */
    open fun onConfigurationChanged(newConfig: Configuration) {}

    /**
     * Builds the content view before calling onCreate so subclasses can look up their views
     * through root there; a null from onCreateView leaves the stub view's content unchanged.
     */
    final override fun created() {
        onCreateView(LayoutInflater.from(context), root)?.let { setView(it) }
        onCreate()
        // The base created runs last, after the content view is set and onCreate has finished.
        super.created()
    }

    final override fun showed() {
        // The base showed runs first, and onResume sees the screen already in its shown state.
        super.showed()
        onResume()
    }

    final override fun hided() {
        // The base hided runs before onPause, so the order matches showed.
        super.hided()
        onPause()
    }

    final override fun paused() {
        super.paused()
    }

    final override fun destroy() {
        // The base destroy runs before onDestroy, so subclass cleanup comes after the base screen
        // is torn down.
        super.destroy()
        onDestroy()
    }

    /**
     * Context of this screen.
     */
    val context: Context get() = view.context

    /**
     * Screen root [ViewGroup].
     */
    val root: ViewGroup
        get() = view.root as ViewGroup

    /**
     * Sets view to screen.
     */
    fun setView(view: View) {
        // Delegates to the stub view; the parameter shadows the screen's view property, hence the
        // explicit this.
        this.view.setView(view)
    }

    /**
     * Returns presenter router.
     */
    val router: RouterWrapper
        get() = presenter.router
}
