/*
 * Drives the event details screen: a list of event items in a RecyclerView plus a toolbar menu for
 * calendar, favorite and share. User actions in the list and menu go to the presenter, and the
 * presenter calls back into the public methods here to show errors, dialogs, snackbars and
 * favorite state. bindView has to run before any method that touches the adapter. Calendar dialogs
 * ask for calendar permissions before handing control back to the presenter.
 */
package com.elberex.events.screens.details

import android.Manifest
import android.content.DialogInterface
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.string
import com.elberex.core.tint
import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.screens.details.BaseDetailsView
import com.elberex.core.services.MaintenanceException
import com.elberex.core.services.Notifier
import com.elberex.core.services.events.EventDto
import com.elberex.core.services.favorites.FavoriteAddedSnackBar
import com.elberex.core.services.favorites.FavoriteRemovedSnackBar
import com.elberex.core.services.haptics.HapticsService
import com.elberex.core.utils.requestPermissions
import com.elberex.events.R
import com.elberex.screens.android.screen.list.EmptyDataObserver
import com.elberex.screens.android.screen.list.OnEmptyListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.IOException
import javax.inject.Inject

/**
 * On tablets, favorite state changes refresh list position 0 instead of the menu icon.
 */
class EventDetailsView @Inject constructor(
    @IsTablet val isTablet: Boolean
) : BaseDetailsView<EventDetailsPresenter>(),
    OnEmptyListener {

    private var recyclerView: RecyclerView? = null
    private var emptyView: ViewGroup? = null
    private var wrongView: View? = null
    private var selectMaterialPlaceHolder: View? = null

    /**
     * Resolved from the application's assembly when the view is constructed, not injected.
     */
    private val hapticsService: HapticsService =
        BaseApp.getApplication().assembly.getInstance(HapticsService::class.java)

    /**
     * lateinit, so any call that touches it before bindView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: EventDetailsAdapter
    /**
     * Both menu items stay null until prepareMenu runs, and every later use goes through safe
     * calls.
     */
    private var calendarMenuItem: MenuItem? = null
    private var favoriteMenuItem: MenuItem? = null

    /**
     * Called by EmptyDataObserver when the adapter has no items; each view reference is null-safe.
     */
    override fun onEmpty() {
        recyclerView?.visibility = View.GONE
        emptyView?.visibility = View.VISIBLE
        wrongView?.visibility = View.GONE
        selectMaterialPlaceHolder?.visibility = View.VISIBLE
    }

    override fun onNotEmpty() {
        recyclerView?.visibility = View.VISIBLE
        emptyView?.visibility = View.GONE
    }

    override fun bindView(view: View) {
        // The adapter has to exist before the observer is registered on it and before it is
        // attached to the list.
        adapter = EventDetailsAdapter(isTablet, presenter)
        adapter.registerAdapterDataObserver(EmptyDataObserver(adapter, this))

        recyclerView = view.findViewById(R.id.list)
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(this@EventDetailsView.context)
            // Inside apply, a bare adapter means the RecyclerView's own property, so the qualified
            // this is needed to reach this view's field.
            adapter = this@EventDetailsView.adapter
        }
    }

    override fun getLayoutId(): Int = R.layout.screen_event_details

    fun setItems(items: List<Any>) {
        adapter.setItems(items)
    }

    override fun getMenuResourceId(): Int = R.menu.menu_event_details

    override fun getTitle(): String? = getContext().string(R.string.common_event_title_text)

    override fun prepareMenu(menu: Menu) {
        calendarMenuItem = menu.findItem(R.id.events_calendar)
        favoriteMenuItem = menu.findItem(R.id.events_favorite)
    }

    /**
     * Returns true for every item, including ids not matched below, so every selection counts as
     * handled.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.events_calendar -> presenter.onAddToCalendarClick()
            R.id.events_favorite -> {
                // Haptic feedback fires before the presenter toggles the favorite.
                hapticsService.trigger(root)
                presenter.onFavoriteClick()
            }
            R.id.share -> {
                presenter.onShareClick()
            }
        }
        return true
    }

    fun showError(err: Throwable) {
        // Rebinds every list item before the error message appears.
        adapter.notifyDataSetChanged()
        // Picks the message by exception type; for example, an EventException with code 9002 shows
        // the registration-closed text, and code 9005 falls through to event-not-available.
        val errorTextRes = when (err) {
            is IOException -> R.string.common_no_internet_error_text
            is EventException -> {
                when (err.code) {
                    9000 -> R.string.events_participants_limit_exceeded_9000_error_text
                    9001 -> R.string.events_user_already_in_event_9001_error_text
                    9002 -> R.string.events_registration_is_already_closed_9002_error_text
                    9003 -> R.string.events_user_doesnot_participate_9003_error_text
                    else -> R.string.events_event_is_not_available_error_text
                }
            }
            is MaintenanceException -> R.string.common_maintenance_1000_error
            else -> R.string.common_internal_server_error_alert_text
        }
        Notifier.notify(root, errorTextRes, Notifier.Length.LONG)
    }

    /**
     * Does nothing if prepareMenu has not yet stored the calendar item.
     */
    fun enableCalendar() {
        calendarMenuItem?.isVisible = true
    }

    fun showAddToCalendarDialog(eventName: String?) {
        val dialog = MaterialAlertDialogBuilder(root.context).create()
        dialog.setTitle(root.context.string(R.string.events_add_event_to_calendar_popup_title_text))
        dialog.setMessage(eventName)

        dialog.setButton(
            DialogInterface.BUTTON_POSITIVE,
            root.context.string(R.string.events_add_to_calendar_button)
        ) { _, _ ->
            activity.requestPermissions(arrayOf(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)) {
                if (it) {
                    presenter.addEventToCalendar()
                }
            }
        }

        dialog.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            root.context.string(R.string.common_close_button)
        ) { di, _ -> di.dismiss() }
        dialog.show()
    }

    fun showSuccesFullyAdded() {
        Notifier.notify(root, R.string.events_added_to_calendar_toast_text, Notifier.Length.LONG)
    }

    /**
     * Follows the same permission-then-add flow as showAddToCalendarDialog, with a sign-up title.
     */
    fun showSuccessSignUp(eventName: String?) {
        val dialog = MaterialAlertDialogBuilder(root.context).create()
        dialog.setTitle(root.context.string(R.string.events_signup_calendar_popup_title_text))
        dialog.setMessage(eventName)

        dialog.setButton(
            DialogInterface.BUTTON_POSITIVE,
            root.context.string(R.string.events_add_to_calendar_button)
        ) { _, _ ->
            activity.requestPermissions(arrayOf(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)) {
                if (it) {
                    presenter.addEventToCalendar()
                }
            }
        }

        dialog.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            root.context.string(R.string.common_close_button)
        ) { di, _ -> di.dismiss() }

        dialog.show()
    }

    fun showSignUpDialog(event: EventDto) {
        val dialog = MaterialAlertDialogBuilder(root.context).create()
        dialog.setTitle(root.context.string(R.string.events_sign_up_to_participate_popup_title_text))
        dialog.setMessage(event.name)

        dialog.setButton(
            DialogInterface.BUTTON_POSITIVE,
            root.context.string(R.string.events_sign_up_button_text)
        ) { _, _ -> presenter.onSignUpFromDiologClick(event.id) }

        dialog.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            root.context.string(R.string.common_skip_button)
        ) { di, _ -> di.dismiss() }
        dialog.show()
    }

    fun showNoEnterDialog() {
        val dialog = MaterialAlertDialogBuilder(root.context).create()
        dialog.setTitle(root.context.string(R.string.events_enter_zoom_meeting_you_need_to_wait_popup_title))
        dialog.setMessage(root.context.string(R.string.events_enter_zoom_meeting_you_need_to_wait_popup_hint))

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, root.context.string(R.string.profile_personal_data_nice_button_text)) { di, _ ->
            di.dismiss()
        }
        dialog.show()
    }

    fun showFavoriteAddedMessage() {
        FavoriteAddedSnackBar(root)
    }

    fun showFavoriteRemovedMessage() {
        FavoriteRemovedSnackBar(root)
    }

    fun setIsFavoriteActive() {
        // On tablets the list item at position 0 is rebound. On phones the menu icon is swapped
        // for a tinted active bookmark.
        if (isTablet) {
            adapter.notifyItemChanged(0)
        } else {
            favoriteMenuItem?.setIcon(tint(R.drawable.ic_bookmark_active, R.color.favoriteActive))
        }
    }

    fun setIsFavoriteInactive() {
        if (isTablet) {
            adapter.notifyItemChanged(0)
        } else {
            // Restores the untinted bookmark icon.
            favoriteMenuItem?.setIcon(R.drawable.ic_bookmark)
        }
    }

    /**
     * Shows the empty and wrong views together, hides the selection placeholder, then calls the
     * base class hidePlaceHolder.
     */
    fun showEmptyView() {
        emptyView?.visibility = View.VISIBLE
        wrongView?.visibility = View.VISIBLE
        selectMaterialPlaceHolder?.visibility = View.GONE
        hidePlaceHolder()
    }
}
