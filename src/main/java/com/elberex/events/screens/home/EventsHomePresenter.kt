/*
 * Builds the tabs of the events home screen: an events tab always, and a plans tab only when the
 * interactor reports plans. Arguments that arrive before the first tab build are kept and applied
 * once tabs exist. While the screen is shown, it listens on the app event bus to refresh the
 * new-item badges. Coroutines run on Main under one supervisor job that is cancelled in destroy,
 * and interactor calls are moved to IO.
 */
package com.elberex.events.screens.home

import com.elberex.core.moduleConfiguration
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.events.AppEvent
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.CoreEvents
import com.elberex.core.screens.InfinityPagerAndroidScreen
import com.elberex.events.EventsRouter
import com.elberex.events.screens.details.EventDetailsArguments
import com.elberex.events.screens.events.EventsClickListener
import com.elberex.events.screens.events.EventsScreen
import com.elberex.events.screens.planing.PlansScreen
import com.elberex.screens.ResultScreenArguments
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import com.elberex.screens.types.base.presenter.Presenter
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EventsHomePresenter @Inject constructor(
        private val appEventBus: AppEventBus,
        @IsTablet private val isTablet: Boolean
) : Presenter<EventsRouter, EventsHomeView, EventsHomeInteractor, ScreenArguments>(), AppEventListener, CoroutineScope {

    /**
     * With a supervisor job, one failed launch does not cancel the others; cancelling it in
     * destroy stops unfinished tab builds.
     */
    private val job = SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * This is cleared only when tab or details arguments are applied; any other argument type
     * stays pending.
     */
    private var delayArguments: ScreenArguments? = null
    /**
     * This becomes true once a tab build has passed at least one screen to the view.
     */
    private var hasScreens = false

    /**
     * The tabs are rebuilt only when plan existence has changed, for example going from false to
     * true grows the tabs from 1 to 2. updateTabsScreens starts its own coroutine, so
     * setPageSelected runs before that rebuild finishes.
     */
    fun onPageSelected(position: Int) {
        launch {
            val hasPlans = withContext(Dispatchers.IO) { interactor.isHasPlans() }
            if (hasPlans != this@EventsHomePresenter.hasPlans) {
                this@EventsHomePresenter.hasPlans = hasPlans
                updateTabsScreens()
            }
            (screen as EventsHomeScreen).setPageSelected(position)
        }
    }

    private var hasPlans = false
    /**
     * These are the presenters of the current tabs, in tab order, kept so their state can be
     * copied into the next build.
     */
    private val eventListeners = mutableListOf<EventsClickListener>()


    override fun viewCreated() {
        super.viewCreated()
        updateTabsScreens()
    }

    override fun showed() {
        super.showed()
        // The listener is registered only while the screen is visible, so badge events that fire
        // while it is hidden are missed.
        appEventBus.addListener(this)
    }

    override fun hided() {
        super.hided()
        appEventBus.removeListener(this)
    }

    override fun destroy() {
        job.cancel()
        super.destroy()
    }

    override fun onEvent(event: AppEvent) {
        // Badge index 0 is the events tab and index 1 is the plans tab.
        if (event is CoreEvents.IsNewChanged && event.moduleId == this.moduleConfiguration.id) {
            (screen as? InfinityPagerAndroidScreen)?.run {
                view.changeIsNew(0, interactor.newEventsCount())
                view.changeIsNew(1, interactor.newPlansCount())
            }
        }
    }

    fun updateTabsScreens() {
        launch {
            view.fadeInProgress()

            val screens = mutableListOf<Screen<*, *, *, *, *>>()
            val module = (screen as EventsHomeScreen).module

            // The stored value is also the baseline that onPageSelected compares against.
            hasPlans = withContext(Dispatchers.IO) { interactor.isHasPlans() }

            if (hasPlans) {
                screens.add(module.assembleScreenUnsafe(EventsScreen::class.java))
                screens.add(module.assembleScreenUnsafe(PlansScreen::class.java))
            } else {
                screens.add(module.assembleScreenUnsafe(EventsScreen::class.java))
            }

            // Carry the state of the previous tab presenters over to the new ones
            for ((index, eventListener) in eventListeners.withIndex()) {
                // State is matched by position, so if the plans tab is dropped, its state has no
                // target at index 1 and is discarded.
                eventListener.getState()?.let {
                    (screens.getOrNull(index)?.presenter as? EventsClickListener)?.setState(it)
                }
            }

            view.setScreens(screens)
            hasScreens = screens.isNotEmpty()

            // Arguments that came in before any tabs existed are applied here, after the view has
            // its screens.
            delayArguments?.let {
                applyArguments(it)
            }

            // The list is replaced only after the old state has been copied, so the next build
            // reads these presenters.
            eventListeners.clear()
            eventListeners.addAll(screens.mapNotNull { it.presenter as? EventsClickListener })

            view.fadeOutProgress()
        }
    }

    private fun applyArguments(arguments: ScreenArguments) {
        if (arguments is TabEventsArguments) {
            view.showTabByString(arguments.tab)
            // Tablets also forward the arguments to the tab's screen; phones only switch the tab.
            if (isTablet) view.setArgumentsToScreen(arguments)
            delayArguments = null
        } else if (arguments is EventDetailsArguments) {
            view.setArgumentsToCurrentScreen(arguments)
            delayArguments = null
        }
    }

    override fun setArguments(arguments: ScreenArguments?) {
        super.setArguments(arguments)
        // Before the first build, the arguments are stored instead of applied, and a null here
        // clears any pending ones.
        if (hasScreens) {
            arguments?.let {
                applyArguments(it)
            }
        } else {
            delayArguments = arguments
        }
    }

    override fun setResultArguments(arguments: ResultScreenArguments) {
        super.setResultArguments(arguments)
        // Result arguments skip the delay logic and go straight to the view, whether or not tabs
        // exist.
        view.setResultArgumentsToScreen(arguments)
    }
}
