/*
 * Base presenter of the profile dashboard, which also listens for app events. Subclasses load the
 * widgets through getWidgets and react to row taps, which arrive in onWidgetClick as a type
 * string, an optional id and a type-specific argument, with a callback when the row waits for a
 * result. The providers, tracker, user storage, event bus and launchers are handed in for
 * subclasses to use when handling those taps.
 */
package com.elberex.core.screens.profile

import com.elberex.core.data.user.UserStorage
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.AppEventListener
import com.elberex.core.screens.profile.progress.discover.adapter.DiscoverPair
import com.elberex.core.screens.support_chooser.EmailAppLauncher
import com.elberex.core.screens.support_chooser.PhoneCallAppLauncher
import com.elberex.core.services.ModuleAvailabilityProvider
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.analytics.AnalyticManager
import com.elberex.core.view.results_widget.Discover
import com.elberex.screens.types.base.presenter.Presenter

/**
 * The logic of a profile dashboard (the user's own or an employee's): its widget rows report taps
 * through [onWidgetClick] with the widget's type ("favorites", "discover", "learning_items"...),
 * the item's id and what else the row gives.
 */
abstract class BaseProfileMainPresenter<ROUTER, INTERACTOR, ARGUMENTS, PRESENTER, VIEW>(
    protected val moduleAvailabilityProvider: ModuleAvailabilityProvider,
    protected val moduleDescriptionProvider: ModuleDescriptionProvider,
    protected val tracker: AnalyticManager,
    protected val userStorage: UserStorage,
    protected val appEventBus: AppEventBus,
    protected val phoneCallAppLauncher: PhoneCallAppLauncher,
    protected val emailAppLauncher: EmailAppLauncher
) : Presenter<ROUTER, VIEW, INTERACTOR, ARGUMENTS>(), AppEventListener {

    /** Whether the company has the messages module (the toolbar shows its icon). */
    fun isMessagesAvailable(): Boolean = moduleAvailabilityProvider.isModuleAvailable("messages")

    /** Whether the dashboard is the user's own. */
    abstract val isCurrentUser: Boolean

    /**
     * Runs on each showing of the view and on each pull; the subclass decides what to reload.
     */
    abstract fun refresh()

    /** Loads the widgets of user [id] (as seen by manager [managerId], -1 for the user). */
    abstract fun getWidgets(id: Int, managerId: Int)

    /** A tap on a widget row; [callback] tells the row the outcome when it waits for one. */
    abstract fun onWidgetClick(type: String, id: Int?, arg: Any?, callback: ((Any?) -> Unit)? = null)

    /** The like of [discover] was saved: its row shows the new state. */
    protected fun discoverLikeChanged(pair: DiscoverPair, discover: Discover) {
        // The callback carried in the pair is how the waiting row gets the updated discover, so it
        // runs once the like is saved.
        pair.callback(discover)
    }
}
