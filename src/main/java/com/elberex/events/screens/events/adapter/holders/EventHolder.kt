/*
 * Fills one event card in a paginated list from an EventDto. updateState collects badges into a
 * set, then sorts them and inflates one view for each into the status container. It also sets the
 * date lines and chooses a state for the action button from userStatus. The click listeners are
 * set once in init and read the currently bound data at click time, then forward it with the
 * adapter position to the presenter. Services come from the application assembly.
 */
package com.elberex.events.screens.events.adapter.holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.string
import com.elberex.core.toBoolean
import com.elberex.core.app.BaseApp
import com.elberex.core.services.events.EventDto
import com.elberex.core.services.haptics.HapticsService
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.utils.LinkUtils
import com.elberex.core.view.pagination.LinearPaginationScreenViewHolder
import com.elberex.core.view.pagination.PaginationData
import com.elberex.events.R
import com.elberex.events.screens.events.EventsClickListener
import com.elberex.screens.android.screen.list.ListPresenter

class EventHolder<P>(
    view: View,
    presenter: P,
) : LinearPaginationScreenViewHolder<Any, P>(view, presenter) where P : ListPresenter<*, *, *, *>, P : EventsClickListener {

    private val linkUtils = BaseApp.getApplication().assembly.getInstance(LinkUtils::class.java)
    private val statusLayout: ViewGroup = itemView.findViewById(R.id.status_container)
    private val actionButton: StatusTextView = itemView.findViewById(R.id.button)
    private val addToCalendar: ImageView = itemView.findViewById(R.id.calendar)
    private val favorite: AppCompatImageView = itemView.findViewById(R.id.favorite)
    private val dateWhen: TextView = itemView.findViewById(R.id.date_when)
    private val timeWhen: TextView = itemView.findViewById(R.id.time_when)
    private val dateUntil: TextView = itemView.findViewById(R.id.date_until)
    private val dateLayout: ViewGroup = itemView.findViewById(R.id.date_container)
    private val title: TextView = itemView.findViewById(R.id.title)
    private val hapticsService = BaseApp.getApplication().assembly.getInstance(HapticsService::class.java)
    /**
     * Narrows the base data for the listeners; generics are erased, so the cast does not check the
     * element type here.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getActualData(): PaginationData<EventDto> = super.getActualData() as PaginationData<EventDto>

    /**
     * Fetched on first use, which is the first bind that reaches the date formatting.
     */
    private val timeHandler by lazy {
        BaseApp.getApplication().assembly.getInstance(ElberexTimeHandler::class.java)
    }

    init {
        // Reading getActualData() inside each lambda, not at construction, makes a recycled holder
        // report the event it currently shows; null data turns every click into a no-op.
        itemView.setOnClickListener { getActualData().data?.let(presenter::onEventClick) }
        actionButton.setOnClickListener { getActualData().data?.let { presenter.onParticipateClick(absoluteAdapterPosition, it) } }
        // canPartisipate() is evaluated at click time, so it reflects the event bound when the tap
        // happens.
        addToCalendar.setOnClickListener { getActualData().data?.let { event -> presenter.addToCalendarClick(absoluteAdapterPosition, event, event.canPartisipate()) } }
        favorite.setOnClickListener { v ->
            getActualData().data?.let {
                // Haptic feedback fires only when there is data, so it matches a forwarded click.
                hapticsService.trigger(v)
                presenter.onFavoriteClick(absoluteAdapterPosition, it)
            }
        }
    }

    override fun updateState(actualData: Any?) {
        // Any other type returns early and leaves the views exactly as the previous bind set them.
        if (actualData !is EventDto) {
            return
        }

        // Event dates are in seconds
        val currentDate = System.currentTimeMillis() / 1000

        title.text = actualData.name

        // A set keeps each badge once, so type 3 plus a Zoom link still yields a single Zoom
        // badge.
        val badges = mutableSetOf<BadgeStatus>()

        if (actualData.isNew.toBoolean()) badges.add(BadgeStatus.New)

        if (actualData.visitType == 1) {

            badges.add(BadgeStatus.Compulsory)

        }

        when (actualData.type) {
            1 -> badges.add(BadgeStatus.Offline)
            2 -> badges.add(BadgeStatus.Online)
            3 -> badges.add(BadgeStatus.Zoom)
        }

        // Rating is suppressed for userStatus 6, the code that shows the missed-status button
        // below.
        if (actualData.isRating == 1 && actualData.userStatus != 6) {
            badges.add(BadgeStatus.Rating)
        }

        // A Zoom link overrides Online but not Offline: type 2 gives {Zoom}, while type 1 gives
        // {Offline, Zoom}.
        if (linkUtils.isZoomLink(actualData.url)) {
            badges.remove(BadgeStatus.Online)
            badges.add(BadgeStatus.Zoom)
        }

        // The holder is reused across items, so the previous event's badges must be cleared before
        // new ones are added.
        statusLayout.removeAllViews()

        // Enums sort by declaration order, so New always comes first and Rating last, whatever
        // order they were added in.
        badges.sorted().forEach(::addStatus)

        // Hidden by default. It is shown only for a dated event whose endDate is still in the
        // future, so endDate 0 keeps it hidden.
        addToCalendar.visibility = View.GONE
        if (actualData.withoutDate.toBoolean()) {
            dateLayout.visibility = View.GONE
        } else {
            if (actualData.endDate > currentDate) {
                addToCalendar.visibility = View.VISIBLE
            }
            dateLayout.visibility = View.VISIBLE
        }

        // The texts are filled even when dateLayout is hidden, which keeps them consistent if the
        // layout is later shown.
        dateWhen.text = timeHandler.getRelativeDateShortMonthWeekDay(actualData.startDate)
        // isSameDay is given milliseconds, while the formatters here get the raw seconds.
        val sameDay = timeHandler.isSameDay(actualData.startDate * 1000, actualData.endDate * 1000)
        val same = actualData.endDate == actualData.startDate

        val start = timeHandler.getFormattedTime(actualData.startDate)

        // An event from 10:00 to 12:00 on one day shows a range like "10:00 – 12:00". When endDate
        // equals startDate, only the start time is shown.
        if (sameDay && !same) timeWhen.text = "$start – ${timeHandler.getFormattedTime(actualData.endDate)}"
        else timeWhen.text = start

        // endDate 0 counts as having no end date. An event spanning several days gets the "until"
        // line instead of a time range.
        if (actualData.endDate != 0L && !sameDay) {
            val until = timeHandler.getDateShortMonth(actualData.endDate)
            dateUntil.text = string(R.string.common_until_s_text, until)
            dateUntil.visibility = View.VISIBLE
        } else {
            dateUntil.visibility = View.GONE
        }

        // userStatus codes 1 to 6 are fixed outcomes with a disabled button, and other values fall
        // to the unknown state. Only 0 can leave the button enabled.
        when (actualData.userStatus) {
            0 -> showSingUpOrEndedStatus(
                currentDate = currentDate,
                withoutDate = actualData.withoutDate.toBoolean(),
                registerEndDate = actualData.registerEndDate,
                endDate = actualData.endDate,
                isLimitReached = actualData.isLimitReached().toBoolean(),
                isConfirmVisit = actualData.confirmVisit.toBoolean(),
            )
            1 -> showUnderReviewStatus()
            2 -> showConfirmedAction()
            3 -> showWaitForConfirmationStatus()
            4 -> showCompletedStatus()
            5 -> showRejectedAction()
            6 -> showActionNotParticipatedAction()
            else -> showUnknownStatus()
        }

        // Keeps the button from taking taps whenever a branch above disabled it.
        actionButton.isClickable = actionButton.isEnabled

        favorite.isSelected = actualData.isFavorite.toBoolean()
    }

    private fun showUnknownStatus() {
        // An unrecognised status shows an empty, disabled button with the neutral ASSIGNED style.
        actionButton.isEnabled = false
        actionButton.text = ""
        actionButton.setStatus(StatusMaterial.ASSIGNED)
    }

    private fun showRejectedAction() {
        actionButton.isEnabled = false
        actionButton.text = string(R.string.events_status_declined_text)
        actionButton.setStatus(StatusMaterial.FAILURE)
    }

    private fun showCompletedStatus() {
        actionButton.isEnabled = false
        actionButton.text = string(R.string.events_status_complete_text)
        actionButton.setStatus(StatusMaterial.SUCCESS)
    }

    private fun showConfirmedAction() {
        actionButton.isEnabled = false
        actionButton.text = string(R.string.events_status_i_am_going_text)
        actionButton.setStatus(StatusMaterial.SUCCESS)
    }

    private fun showUnderReviewStatus() {
        actionButton.isEnabled = false
        actionButton.text = string(R.string.events_status_under_consideration_text)
        actionButton.setStatus(StatusMaterial.ON_CHECKING)
    }

    private fun showWaitForConfirmationStatus() {
        actionButton.isEnabled = false
        actionButton.text = string(R.string.events_status_waiting_for_attendance_confirmation_text)
        actionButton.setStatus(StatusMaterial.ON_CHECKING)
    }

    private fun showActionNotParticipatedAction() {
        actionButton.isEnabled = false
        actionButton.text = string(R.string.events_status_missed_text)
        actionButton.setStatus(StatusMaterial.FAILURE)
    }

    private fun showSingUpOrEndedStatus(
        withoutDate: Boolean,
        isLimitReached: Boolean,
        isConfirmVisit: Boolean,
        currentDate: Long,
        registerEndDate: Long,
        endDate: Long,
    ) {
        // A registerEndDate of 0 means there is no deadline. For example, with registerEndDate 100
        // and currentDate 200, registration is closed. Reaching the limit closes it regardless of
        // dates.
        val registrationIsClosed = (!withoutDate && registerEndDate < currentDate && registerEndDate > 0) || isLimitReached
        // Events without a date never count as over.
        val eventIsOver = !withoutDate && endDate < currentDate
        when {
            // The first two branches both enable the button and differ only in the label, chosen
            // by confirmVisit.
            eventIsOver.not() && registrationIsClosed.not() && isConfirmVisit -> {
                actionButton.isEnabled = true
                actionButton.setStatus(StatusMaterial.ASSIGNED)
                actionButton.text = string(R.string.events_sign_up_button_text)
            }
            eventIsOver.not() && registrationIsClosed.not() && isConfirmVisit.not() -> {
                actionButton.isEnabled = true
                actionButton.setStatus(StatusMaterial.ASSIGNED)
                actionButton.text = string(R.string.events_participate_button_text)
            }
            // If registration is closed only by the limit, with registerEndDate 0, this branch is
            // skipped and the else branch's over styling applies.
            eventIsOver.not() && registrationIsClosed && registerEndDate > 0 -> {
                actionButton.isEnabled = false
                actionButton.setStatus(StatusMaterial.FAILURE)
                actionButton.text = string(R.string.events_registration_closed_error_text)
            }
            else -> {
                // Reached when the event is over, or in the limit-only closure described above.
                actionButton.isEnabled = false
                actionButton.setStatus(StatusMaterial.PASSED)
                actionButton.text = string(R.string.events_status_event_is_over_text)
            }
        }
    }

    /**
     * Each call appends one badge view to statusLayout, so the caller must clear the container
     * first to avoid duplicates.
     */
    fun addStatus(badge: BadgeStatus) {
        val inflater = LayoutInflater.from(itemView.context)
        val view: View = when (badge) {
            BadgeStatus.Compulsory -> createTextStatus(inflater, statusLayout, string(R.string.events_tag_compulsory_text), StatusMaterial.NEW)
            BadgeStatus.Offline -> createTextStatus(inflater, statusLayout, string(R.string.events_tag_offline_text), StatusMaterial.CHECKED_NOT_ACTIVE)
            BadgeStatus.Online -> createTextStatus(inflater, statusLayout, string(R.string.events_tag_online_text), StatusMaterial.CHECKED_NOT_ACTIVE)
            BadgeStatus.Optional -> createTextStatus(inflater, statusLayout, string(R.string.events_tag_optional_text), StatusMaterial.CHECKED_NOT_ACTIVE)
            BadgeStatus.Zoom -> createTextStatus(inflater, statusLayout, string(R.string.events_zoom_text), StatusMaterial.CHECKED_NOT_ACTIVE)
            BadgeStatus.New -> createTextStatus(inflater, statusLayout, string(R.string.common_new_status_text), StatusMaterial.NEW)
            BadgeStatus.Rating -> createIconStatus(inflater, statusLayout, R.drawable.ic_status_events_rating)
        }
        statusLayout.addView(view)
    }

    private fun createTextStatus(layoutInflater: LayoutInflater, parent: ViewGroup, text: String, status: StatusMaterial): View {
        // attachToRoot is false so the parent's layout params apply, while addStatus does the
        // actual adding.
        val view = layoutInflater.inflate(R.layout.status_text_view, parent, false)
        val statusTextView = view.findViewById<StatusTextView>(R.id.status_text)
        // Badge labels are always shown in lowercase, whatever casing the string resource has.
        statusTextView.text = text.lowercase()
        statusTextView.setStatus(status)
        return view
    }

    private fun createIconStatus(layoutInflater: LayoutInflater, parent: ViewGroup, @DrawableRes iconRes: Int): View {
        val view = layoutInflater.inflate(R.layout.status_flag_view, parent, false)
        val icon = view.findViewById<ImageView>(R.id.icon)
        icon.setImageResource(iconRes)
        return view
    }

    /**
     * The declaration order here is the display order, because updateState sorts by ordinal.
     */
    enum class BadgeStatus {
        New,
        Compulsory,
        Optional,
        Offline,
        Online,
        Zoom,
        Rating,
    }
}
