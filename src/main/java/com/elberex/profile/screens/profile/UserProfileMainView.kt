/*
 * Builds the profile main screen on the shared base profile view, registered under the module key
 * "MODULE_KEY_PROFILE". bindView looks up the profile root, the hint and the sync error views, and
 * it must run before any show or hide method because those fields are lateinit. Clicks on the sync
 * icon and on the messages menu item go to the presenter. The presenter in turn calls back into
 * the public methods here to show notices, toggle the error views, fire haptics and update the
 * messages badge. The badge takes two steps: setNewMessagesCount renders a drawable and
 * invalidates the menu, and prepareMenu then puts that drawable on the item.
 */
package com.elberex.profile.screens.profile

import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.RotateAnimation
import android.widget.TextView

import com.elberex.commonresources.views.CounterBadge
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ProfileKeys
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.dialogs.NetworkDialogWrapper
import com.elberex.core.getModuleTitle
import com.elberex.core.screens.profile.BaseProfileMainAndroidView
import com.elberex.core.screens.profile.ProfileMainArguments
import com.elberex.core.services.Notifier
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.haptics.HapticsService
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.utils.DeepLinkHandler
import com.elberex.core.utils.ViewUtils
import com.elberex.profile.ProfileAndroidRouter
import com.elberex.profile.R

import javax.inject.Inject

class UserProfileMainView @Inject constructor(
    networkDialogWrapper: NetworkDialogWrapper,
    deepLinkHandler: DeepLinkHandler,
    timeHandler: ElberexTimeHandler,
    profileKeys: ProfileKeys,
    @IsTablet isTablet: Boolean,
    configurationManager: ConfigurationManager
) : BaseProfileMainAndroidView<ProfileAndroidRouter, ProfileMainInteractor, ProfileMainArguments, UserProfileMainView, ProfileMainPresenter>(
    "MODULE_KEY_PROFILE",
    networkDialogWrapper,
    deepLinkHandler,
    timeHandler,
    profileKeys,
    isTablet,
    configurationManager
) {

    /**
     * This service is taken from the application's assembly when the view is constructed, rather
     * than through the injected constructor.
     */
    private val hapticsService = BaseApp.getApplication().assembly.getInstance(
        HapticsService::class.java
    )

    private lateinit var profileView: View

    private lateinit var hint: TextView

    private lateinit var syncErrorView: View

    override fun bindView(view: View) {
        super.bindView(view)
        profileView = view.findViewById(R.id.profile_root)

        hint = view.findViewById(R.id.hint)

        syncErrorView = view.findViewById(R.id.sync_error)

        val syncView: View = view.findViewById(R.id.sync_image)
        // The presenter is told first, and then the icon spins once around its centre. The pivot
        // is in pixels and is read at click time, so a 48-pixel icon turns around the point (24,
        // 24).
        syncView.setOnClickListener {
            presenter.onSyncClick()
            val rotateAnimation = RotateAnimation(
                0f,
                360f,
                syncView.width / 2f,
                syncView.height / 2f
            )
            rotateAnimation.duration = 1500
            syncView.startAnimation(rotateAnimation)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.screen_profile
    }

    override fun getMenuResourceId(): Int {
        return R.menu.menu_profile
    }

    /**
     * The item's visibility is asked of the presenter on every menu preparation. The icon is
     * replaced only after setNewMessagesCount has produced a drawable; until then the menu
     * resource's icon stays.
     */
    override fun prepareMenu(menu: Menu) {
        val messagesMenuItem = menu.findItem(R.id.messages)
        messagesMenuItem?.isVisible = presenter.isMessagesAvailable()
        // Copying the property into a local value allows the null check to smart-cast it.
        val menuMessagesDrawable = this.menuMessagesDrawable
        if (menuMessagesDrawable != null && messagesMenuItem != null) {
            messagesMenuItem.icon = menuMessagesDrawable
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        val id = menuItem.itemId
        when (id) {
            R.id.messages -> {
                presenter.onMessagesClick()
            }
        }
        // The base class still handles every item, including messages.
        return super.onMenuItemSelected(menuItem)
    }

    override fun isSwipeEnabled(): Boolean {
        return true
    }

    override fun getTitle(): String {
        return getModuleTitle()
    }

    /**
     * Every call inflates a fresh, unattached badge layout, renders it to a drawable, and
     * invalidates the menu so that prepareMenu applies the new icon.
     */
    fun setNewMessagesCount(newMessagesCount: Int) {
        val messagesCounterView = View.inflate(context, R.layout.item_messages_badge, null)
        val counterBadge = messagesCounterView.findViewById<CounterBadge>(R.id.messages_count)
        counterBadge.setCount(newMessagesCount)
        menuMessagesDrawable = ViewUtils.convertLayoutToImage(
            context,
            messagesCounterView
        )
        invalidateOptionsMenu()
    }

    fun hideSyncError() {
        syncErrorView.visibility = View.GONE
    }

    fun showSyncError() {
        syncErrorView.visibility = View.VISIBLE
    }

    fun hideErrorMessage() {
        hint.visibility = View.GONE
    }

    /**
     * These notices appear on the root view with long duration.
     */
    fun showNoNetworkToast() {
        Notifier.notify(root, R.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)
    }

    fun showRemovedFromFavoriteToast() {
        Notifier.notify(root, R.string.common_removed_from_favorites_alert, Notifier.Length.LONG)
    }

    /**
     * Haptic feedback is tied to the root view.
     */
    fun trigger() {
        hapticsService.trigger(root)
    }

    fun showUnavailableReward() {
        Notifier.notify(
            root,
            R.string.common_badge_unavailable_error,
            Notifier.Length.LONG
        )
    }
}
