/*
 * Binds one event's title block in the event details list, drawing the badges, title, points, date
 * range, registration status, action buttons, the place or link row and the organisers from a
 * TitleItem. refreshState is the single entry point: it first hides every optional section, then
 * each rule shows only what applies, so nothing an earlier call showed stays visible by accident.
 * The show and hide helpers share the views and the isZoomButtonDisable flag. Taps on buttons and
 * links go to the presenter, which receives the item id or the link.
 */
package com.elberex.events.screens.details.holders

import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.drawable
import com.elberex.core.makeLink
import com.elberex.core.quantityString
import com.elberex.core.removeMarkDownLinks
import com.elberex.core.string
import com.elberex.core.toMarkDown
import com.elberex.core.app.BaseApp
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.utils.DeepLinkHandler
import com.elberex.core.utils.LinkUtils
import com.elberex.core.view.ElberexButtonView
import com.elberex.events.R
import com.elberex.events.screens.details.EventDetailsPresenter
import com.elberex.events.screens.details.TitleItem
import com.elberex.screens.android.screen.list.ScreenViewHolder

/**
 * Only binds TitleItem data. Any other value passed to refreshState leaves the views as they are,
 * and the click listeners cast the currently bound data back to TitleItem.
 */
class EventTitleViewHolder(
    view: View, presenter: EventDetailsPresenter
) : ScreenViewHolder<Any, EventDetailsPresenter>(view, presenter) {

    /**
     * Lazy, so the time handler is looked up in the assembly on first use. The two lookups below
     * run when the holder is constructed.
     */
    private val timeHandler: ElberexTimeHandler by lazy {
        BaseApp.getApplication().assembly.getInstance(ElberexTimeHandler::class.java)
    }
    private val deepLinkHandler = BaseApp.getApplication().assembly.getInstance(DeepLinkHandler::class.java)
    private val linkUtils = BaseApp.getApplication().assembly.getInstance(LinkUtils::class.java)

    private val title: TextView = itemView.findViewById(R.id.title)

    private val dateView: TextView = itemView.findViewById(R.id.date)

    private val statusContainer: ViewGroup = itemView.findViewById(R.id.status_container)

    private val statusLayout: ViewGroup = itemView.findViewById(R.id.status_layout)
    private val statusDescription: StatusTextView = itemView.findViewById(R.id.status_description)
    private val statusIcon: ImageView = itemView.findViewById(R.id.status_icon)

    private val button: ElberexButtonView = itemView.findViewById(R.id.button)
    private val buttonLink: ElberexButtonView = itemView.findViewById(R.id.button_link)

    private val whereLayout: ViewGroup = itemView.findViewById(R.id.where_layout)
    private val whereIcon: ImageView = itemView.findViewById(R.id.where_icon)
    private val whereDescription: TextView = itemView.findViewById(R.id.where_description)

    private val ratingLayout: View = itemView.findViewById(R.id.rating_layout)
    private val ratingText: StatusTextView = itemView.findViewById(R.id.rating_text)

    private val commentLayout: View = itemView.findViewById(R.id.comment_layout)
    private val commentView: TextView = itemView.findViewById(R.id.comment)

    private val whoLayout: ViewGroup = itemView.findViewById(R.id.who_layout)
    private val whoDescription: TextView = itemView.findViewById(R.id.who_description)

    /**
     * Shared by the Zoom helpers and read when a click happens, not when the listener is set.
     * disableZoomLink sets it to true and showZoomLink(Boolean) sets it to false, so the presenter
     * learns whether the link was shown as unavailable.
     */
    private var isZoomButtonDisable = false

    /**
     * Reads the id from whatever item is bound at click time. It disables the tapped button so a
     * second tap cannot send another request. showRejectButton and showRegisterButton enable it
     * again on the next bind.
     */
    private val signOffClickListener = View.OnClickListener { button ->
        presenter.onSignOffClick((actualData as TitleItem).id)
        button.isEnabled = false
    }

    private val signUpClickListener = View.OnClickListener { button ->
        presenter.onSignUpClick((actualData as TitleItem).id)
        button.isEnabled = false
    }

    override fun refreshState(actualData: Any?) {
        if (actualData is TitleItem) {
            // Resets every optional section first, because the branches below only ever turn
            // sections on.
            hideButton()
            hideStatus()
            hideComment()
            hideOwner()
            hideLink()

            // A set, so a badge is never added twice. For example, a required type 2 event whose
            // url is a Zoom link starts as {Compulsory, Online}, becomes {Compulsory, Zoom}, and
            // is drawn in enum order. A type 1 event with a Zoom url shows both Offline and Zoom.
            val status = mutableSetOf<BadgeStatus>().apply {
                if (actualData.isRequired) {
                    add(BadgeStatus.Compulsory)
                }
                // event type: 1 offline, 2 online, 3 zoom
                when (actualData.type) {
                    1 -> add(BadgeStatus.Offline)
                    2 -> add(BadgeStatus.Online)
                    3 -> add(BadgeStatus.Zoom)
                }

                if (linkUtils.isZoomLink(actualData.url)) {
                    remove(BadgeStatus.Online)
                    add(BadgeStatus.Zoom)
                }
            }

            // Badge views are inflated fresh on each bind, so the old ones must be removed first
            // or they would pile up.
            statusContainer.removeAllViews()
            status.sorted().forEach { addStatus(it) }

            title.text = actualData.title
            // Status 6 (drawn as missed) always hides the rating. Otherwise earned points above
            // zero are shown as success. Zero or fewer earned points show maxPoints as assigned.
            // The count is passed twice: once to pick the plural form and once as the format
            // argument.
            if (actualData.points == null || actualData.status == 6) {
                ratingLayout.isVisible = false
            } else if (actualData.points!!.points > 0) {
                ratingText.text = quantityString(
                    R.plurals.common_point_number_text,
                    actualData.points!!.points,
                    actualData.points!!.points
                )
                ratingText.setStatus(StatusMaterial.SUCCESS)
                ratingLayout.isVisible = true
            } else {
                ratingText.text = quantityString(
                    R.plurals.common_point_number_text,
                    actualData.points!!.maxPoints,
                    actualData.points!!.maxPoints
                )
                ratingText.setStatus(StatusMaterial.ASSIGNED)
                ratingLayout.isVisible = true
            }

            when {
                // Dates are in seconds, and they are converted to milliseconds only for isSameDay.
                // If the end falls on another day the text reads "start (weekday) time – end
                // (weekday) time". If it falls on the same day but at a different instant, only "–
                // endTime" is appended. If endDate is 0 or equals the start, only the start is
                // shown.
                actualData.date > 0L -> {
                    val startDate = actualData.date
                    val endDate = actualData.endDate
                    val date = buildList {
                        add(timeHandler.getRelativeDateShortMonth(startDate))
                        add("(${timeHandler.getWeekDay(startDate)})")
                        add(timeHandler.getFormattedTime(startDate))
                        if (endDate != 0L && !timeHandler.isSameDay(startDate * 1000L, endDate * 1000L)) {
                            add("–")
                            add(timeHandler.getRelativeDateShortMonth(endDate))
                            add("(${timeHandler.getWeekDay(endDate)})")
                            add(timeHandler.getFormattedTime(endDate))
                        } else if (endDate != 0L && actualData.endDate != actualData.date) {
                            add("–")
                            add(timeHandler.getFormattedTime(endDate))
                        }
                    }.joinToString(" ")
                    dateView.text = date
                    dateView.isVisible = true
                }
                else -> {
                    dateView.isVisible = false
                }
            }

            // Seconds, so it can be compared directly with the item's date fields.
            val currentDate = System.currentTimeMillis() / 1000

            when (actualData.status) {
                // The first match wins. registerIsOver overrides the dates. With endDate 2000, now
                // 1000 and registerEndDate 0, the register button shows and
                // setStatusRegistrationEnds hides the status line. An endDate of 0 shows the
                // button with no status. Every other case, including an endDate that is nonzero
                // and already past, shows the event as over.
                0 -> {
                    when {
                        actualData.registerIsOver -> setStatusRegistrationClosed()
                        actualData.endDate != 0L && (actualData.registerEndDate > currentDate ||
                            (actualData.registerEndDate == 0L && actualData.endDate > currentDate)) -> {
                            showRegisterButton()
                            setStatusRegistrationEnds()
                        }
                        actualData.endDate == 0L -> showRegisterButton()
                        actualData.endDate in 1..currentDate -> setStatusIsOver()
                        else -> setStatusIsOver()
                    }
                }
                1 -> {
                    setStatusUnderConsideration()
                    showRejectButton()
                }
                // The sign-off button is hidden only when endDate is nonzero and registerEndDate
                // is at or before now. A registerEndDate of 0 always counts as passed here, so
                // with any nonzero endDate it hides the button.
                2 -> {
                    setStatusAccepted()
                    val isShowRejectButton =
                        actualData.registerEndDate <= currentDate && actualData.endDate != 0L
                    if (!isShowRejectButton) {
                        showRejectButton()
                    }
                }
                3 -> setWaitingConfirmationStatus()
                4 -> setStatusCompleted()
                5 -> setStatusDeclined()
                6 -> setStatusMissed()
            }

            val comment = actualData.comment
            if (comment?.isNotEmpty() == true) {
                showComment(comment)
            }

            // With withConfirmation set, these statuses keep the meeting link or URL unavailable.
            val hiddenStatuses = arrayOf(0, 1, 5)

            // Statuses 2 and 4 are drawn as accepted and completed. For type 1 events with
            // confirmation, only these reveal the real address.
            val isAcceptedWithConfirmation = actualData.withConfirmation &&
                (actualData.status == 2 || actualData.status == 4)

            when (actualData.type) {
                // The host always gets the start-meeting link. Non-hosts in a hidden status with
                // confirmation get the unavailable text. Everyone else gets the join link, plus
                // the join button unless the status is 0. A null zoomLink becomes an empty string.
                3 -> {
                    when {
                        actualData.isHost -> showZoomLink(true)
                        hiddenStatuses.contains(actualData.status) && actualData.withConfirmation -> {
                            disableZoomLink()
                        }
                        else -> {
                            showZoomLink(false)
                            if (actualData.status != 0) {
                                showZoomButton(actualData.zoomLink ?: "")
                            }
                        }
                    }
                }
                1 -> {
                    if (actualData.withConfirmation) {
                        if (isAcceptedWithConfirmation) {
                            if (actualData.location?.isNotEmpty() == true) {
                                showAddress(actualData.location!!)
                            }
                        } else {
                            // For an offline event that needs confirmation but is not yet
                            // accepted, the address row shows a message in place of the location.
                            showAddress(string(R.string.events_address_is_unavailable_until_request_confirmation_error))
                        }
                    } else {
                        if (actualData.location?.isNotEmpty() == true) {
                            showAddress(actualData.location!!)
                        }
                    }

                }
                2 -> {
                    val description = actualData.url
                    // A past endDate with status 0 and confirmation hides the row. An endDate of 0
                    // also counts as past here.
                    val isEndDate = actualData.status == 0 &&
                        actualData.withConfirmation &&
                        actualData.endDate < currentDate

                    when {
                        isEndDate -> {
                            hideLink()
                        }
                        hiddenStatuses.contains(actualData.status) && actualData.withConfirmation -> {
                            disableLink()
                        }
                        else -> {
                            // The first markdown link decides the layout. If it is a Zoom link,
                            // the row shows a join link built from it. Otherwise the whole url
                            // text is rendered as markdown. The button appears only when the
                            // status is not 0 and at least one link was found.
                            val links = getMarkdownUrls(description)
                            val isShowButton = actualData.status != 0 && links.isNotEmpty()
                            val mainLink = links.firstOrNull()
                            if (mainLink != null && linkUtils.isZoomLink(mainLink)) {
                                showZoomLink(mainLink)
                                if (isShowButton) {
                                    showZoomButton(mainLink)
                                }
                            } else {
                                showLink(description)
                                if (isShowButton && mainLink != null) {
                                    showLinkButton(mainLink)
                                }
                            }
                        }
                    }
                }
            }

            // Null or empty parts are dropped. For example, an empty owner with organization
            // "Dept" yields just "Dept", and two non-empty parts are joined with a comma and a
            // line break. The result is rendered as markdown.
            val owners = listOf(actualData.owner, actualData.organization)
                .filter { it?.isNotEmpty() == true }
                .joinToString(", \n")
            if (owners.isNotEmpty()) {
                showOwner(owners)
            }
        }
    }

    private fun getMarkdownUrls(markdown: String): List<String> {
        return Regex("\\[[^\\[\\]]+]\\((https?:/[^()]+)").findAll(markdown).mapNotNull { match ->
            match.groupValues.lastOrNull()
        }.toList()
    }

    /**
     * The overload used for type 2 events. A trimmed value that starts with '[' is treated as
     * markdown: it is passed through removeMarkDownLinks and wrapped as a markdown link labelled
     * with the join text. Any other value is given to the deep link handler as a plain labelled
     * link.
     */
    private fun showZoomLink(link: String) {
        whereLayout.isVisible = true
        whereIcon.setImageResource(R.drawable.ic_small_events_video)
        whereDescription.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        if (link.trim()[0] == '[') {
            val deepLink = String.format(
                "[%s](%s)",
                string(R.string.events_join_zoom_meeting_button),
                removeMarkDownLinks(link)
            )
            toMarkDown(whereDescription, deepLink)
        } else {
            deepLinkHandler.handle(
                whereDescription,
                makeLink(string(R.string.events_join_zoom_meeting_button), link)
            )
        }
    }

    /**
     * Keeps the row visible and tappable with the unavailable text. The flag makes the presenter's
     * click callback receive true.
     */
    private fun disableZoomLink() {
        isZoomButtonDisable = true
        whereLayout.isVisible = true
        whereLayout.setOnClickListener {
            presenter.onZoomLinkClick(isZoomButtonDisable)
        }
        whereIcon.setImageResource(R.drawable.ic_small_events_video)
        whereDescription.text = string(R.string.events_url_is_unavailable_until_request_confirmation_error)
    }

    /**
     * The same unavailable text as disableZoomLink, but with the link icon and no click handling.
     */
    private fun disableLink() {
        whereLayout.isVisible = true
        whereIcon.setImageResource(R.drawable.ic_small_events_link)
        whereDescription.text = string(R.string.events_url_is_unavailable_until_request_confirmation_error)
    }

    /**
     * When host is true, the label reads start rather than join. With the Zoom SDK available, a
     * tap on the row goes to the presenter. Without it, the description becomes a deep link to the
     * item's zoomLink. The flag is cleared so clicks report the link as enabled.
     */
    private fun showZoomLink(host: Boolean = false) {
        val textLink = if (host) {
            string(R.string.events_start_zoom_meeting_button)
        } else {
            string(R.string.events_join_zoom_meeting_button)
        }
        isZoomButtonDisable = false
        whereLayout.isVisible = true
        whereIcon.setImageResource(R.drawable.ic_small_events_video)
        whereDescription.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        whereDescription.text = textLink
        when {
            (actualData as TitleItem).hasZoomSdk -> {
                whereLayout.setOnClickListener {
                    presenter.onZoomLinkClick(isZoomButtonDisable)
                }
            }
            else -> {
                deepLinkHandler.handle(
                    whereDescription,
                    makeLink(textLink, (actualData as TitleItem).zoomLink ?: "")
                )
            }
        }
    }

    /**
     * Rendered as markdown, so organiser text can carry links.
     */
    private fun showOwner(owner: String) {
        whoLayout.isVisible = true
        toMarkDown(whoDescription, owner)
    }

    private fun hideOwner() {
        whoLayout.isVisible = false
    }

    private fun hideLink() {
        whereLayout.isVisible = false
    }

    private fun showComment(comment: String) {
        commentLayout.isVisible = true
        toMarkDown(commentView, comment)
    }

    private fun hideComment() {
        commentLayout.isVisible = false
    }

    private fun showAddress(location: String) {
        whereLayout.isVisible = true
        whereIcon.setImageResource(R.drawable.ic_small_events_location)
        toMarkDown(whereDescription, location)
    }

    private fun showLink(url: String) {
        whereLayout.isVisible = true
        whereIcon.setImageResource(R.drawable.ic_small_events_link)
        toMarkDown(whereDescription, url)
    }

    /**
     * The presenter receives the url after it passes through removeMarkDownLinks.
     */
    private fun showLinkButton(url: String) {
        buttonLink.isVisible = true
        buttonLink.setText(R.string.events_join_online_meeting_button)
        buttonLink.setOnClickListener {
            presenter.onLinkClick(removeMarkDownLinks(url))
        }
    }

    /**
     * Captures the item bound now. A tap goes to the SDK path if that item has the Zoom SDK and
     * opens the url otherwise. With the SDK, the row above is also wired to the same presenter
     * call.
     */
    private fun showZoomButton(url: String) {
        buttonLink.isVisible = true
        buttonLink.setText(R.string.events_join_online_meeting_button)
        val titleItem = actualData as TitleItem
        buttonLink.setOnClickListener {
            when {
                titleItem.hasZoomSdk -> {
                    presenter.onZoomLinkClick(isZoomButtonDisable)
                }
                else -> {
                    presenter.onLinkClick(removeMarkDownLinks(url))
                }
            }
        }
        if (titleItem.hasZoomSdk) {
            whereLayout.setOnClickListener {
                presenter.onZoomLinkClick(isZoomButtonDisable)
            }
        }
    }

    /**
     * The label depends on withConfirmation. Re-enabling is needed because the sign-up listener
     * disables the button after a tap.
     */
    private fun showRegisterButton() {
        val data = actualData as TitleItem
        button.isVisible = true
        button.apply {
            if (data.withConfirmation) {
                text = string(R.string.events_sign_up_button_text)
            } else {
                text = string(R.string.events_participate_button_text)
            }
            setStyle(ElberexButtonView.Style.Filled)
            setOnClickListener(signUpClickListener)
            isEnabled = true
        }
    }

    private fun hideButton() {
        button.isVisible = false
        buttonLink.isVisible = false
    }

    /**
     * Outline style, unlike the filled register button. It reuses the same button view, so
     * whichever of the two is called last decides the button.
     */
    private fun showRejectButton() {
        button.isVisible = true
        button.apply {
            text = context.string(R.string.events_sign_off_button_text)
            setStyle(ElberexButtonView.Style.Outline)
            setOnClickListener(signOffClickListener)
            isEnabled = true
        }
    }

    private fun setStatusCompleted() {
        setStatus(
            string(R.string.events_status_complete_text),
            drawable(R.drawable.ic_small_events_completed),
            StatusMaterial.SUCCESS
        )
    }

    private fun setStatusAccepted() {
        setStatus(
            string(R.string.events_status_i_am_going_text),
            drawable(R.drawable.ic_small_events_correct),
            StatusMaterial.SUCCESS
        )
    }

    /**
     * With no registration deadline (registerEndDate 0) the status line is hidden rather than
     * showing an empty date.
     */
    private fun setStatusRegistrationEnds() {
        val event = actualData as TitleItem
        if (event.registerEndDate == 0L) {
            hideStatus()
        } else {
            setStatus(
                string(
                    R.string.events_registration_closes_text,
                    timeHandler.getRelativeDateShortMonth(event.registerEndDate),
                    timeHandler.getFormattedTime(event.registerEndDate)
                ),
                drawable(R.drawable.ic_small_events_warning),
                StatusMaterial.WARNING
            )
        }
    }

    private fun setWaitingConfirmationStatus() {
        setStatus(
            string(R.string.events_status_waiting_for_attendance_confirmation_text),
            drawable(R.drawable.ic_small_events_question),
            StatusMaterial.ON_CHECKING
        )
    }

    private fun setStatusUnderConsideration() {
        setStatus(
            string(R.string.events_status_under_consideration_text),
            drawable(R.drawable.ic_small_events_question),
            StatusMaterial.ON_CHECKING
        )
    }

    private fun setStatusDeclined() {
        setStatus(
            string(R.string.events_status_declined_text),
            drawable(R.drawable.ic_small_events_wrong),
            StatusMaterial.FAILURE
        )
    }

    private fun setStatusMissed() {
        setStatus(
            string(R.string.events_status_missed_text),
            drawable(R.drawable.ic_small_events_wrong),
            StatusMaterial.FAILURE
        )
    }

    private fun setStatusIsOver() {
        setStatus(
            string(R.string.events_status_event_is_over_text),
            drawable(R.drawable.ic_small_events_time),
            StatusMaterial.PASSED
        )
    }

    private fun setStatusRegistrationClosed() {
        setStatus(
            string(R.string.events_registration_closed_error_text),
            drawable(R.drawable.ic_small_events_wrong),
            StatusMaterial.FAILURE
        )
    }

    /**
     * Every status setter ends here, which also makes the row visible after the hideStatus reset
     * in refreshState.
     */
    private fun setStatus(message: String, icon: Drawable, status: StatusMaterial) {
        statusLayout.isVisible = true
        statusIcon.setImageDrawable(icon)
        statusDescription.isVisible = true
        statusDescription.text = message
        statusDescription.setStatus(status)
    }

    private fun hideStatus() {
        statusLayout.isVisible = false
    }

    /**
     * The declaration order is the order badges are drawn in, because refreshState sorts the set
     * by ordinal.
     */
    enum class BadgeStatus {
        New, Compulsory, Optional, Offline, Online, Zoom
    }

    /**
     * The view is inflated without being attached to the container, then added explicitly, so each
     * call appends one badge. The label is lowercased, and only Compulsory and New use the NEW
     * styling.
     */
    fun addStatus(badge: BadgeStatus) {
        val statusView = LayoutInflater.from(itemView.context).inflate(
            R.layout.status_text_view,
            statusContainer,
            false
        )
        val statusText = statusView.findViewById<StatusTextView>(R.id.status_text)
        val (text, status) = when (badge) {
            BadgeStatus.Offline -> string(R.string.events_tag_offline_text) to StatusMaterial.CHECKED_NOT_ACTIVE
            BadgeStatus.Online -> string(R.string.events_tag_online_text) to StatusMaterial.CHECKED_NOT_ACTIVE
            BadgeStatus.Zoom -> string(R.string.events_zoom_text) to StatusMaterial.CHECKED_NOT_ACTIVE
            BadgeStatus.New -> string(R.string.common_new_status_text) to StatusMaterial.NEW
            BadgeStatus.Compulsory -> string(R.string.events_tag_compulsory_text) to StatusMaterial.NEW
            BadgeStatus.Optional -> string(R.string.events_tag_optional_text) to StatusMaterial.CHECKED_NOT_ACTIVE
        }
        statusText.text = text.lowercase()
        statusText.setStatus(status)
        statusContainer.addView(statusView)
    }
}
