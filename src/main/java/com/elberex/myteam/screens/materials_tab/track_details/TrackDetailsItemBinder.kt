/*
 * Fills one track card from a TrackDetailsModel when invoked with the card's view, so an instance
 * can be passed wherever a (View) -> Unit binder is expected. It finds each child view by id and
 * sets the title, image, progress percentage, last-activity line and deadline badge. The screen
 * supplies the context for string resources and the time handler for formatting dates.
 */
package com.elberex.myteam.screens.materials_tab.track_details

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.setImage
import com.elberex.core.string
import com.elberex.myteam.R
import com.elberex.myteam.data.models.TrackDetailsModel
import com.elberex.myteam.widgets.TrackDetailsDeadlineStringProvider
import com.google.android.material.imageview.ShapeableImageView

/**
 * Класс, отвечающий за биндинг даннных на вью.
 *
 * @property track данные о траектории
 */

internal class TrackDetailsItemBinder(
    private val track: TrackDetailsModel,
    private val screen: TrackDetailsScreen,
    private val deadlineDictionary: TrackDetailsDeadlineStringProvider
) : (View) -> Unit {

    /**
     * Each call overwrites every bound field and sets each optional view's visibility, so the same
     * view can be bound again without leftover state.
     */
    override fun invoke(view: View) {

        val nameView = view.findViewById<TextView>(R.id.title)
        val percentView = view.findViewById<StatusTextView>(R.id.left_count)
        val percentTextView = view.findViewById<StatusTextView>(R.id.left_text)
        val duration = view.findViewById<View>(R.id.right_layout)
        val image = view.findViewById<ShapeableImageView>(R.id.image)
        val deadline = view.findViewById<StatusTextView>(R.id.deadline)
        val lastActiveView = view.findViewById<TextView>(R.id.last_active_date)

        /**
         * Отображение данных в карточке траектории
         */

        nameView.text = track.name

        // The drawable resource is passed together with the track's image source; the image view
        // is made visible whether or not the track has an image.
        setImage(image, track.image, R.drawable.ic_material_program_bg)
        image.visibility = View.VISIBLE

        // A lastActive of zero is treated as no recorded activity, and the line is hidden;
        // otherwise it shows the formatted date and time.
        if(track.lastActive != 0) {
            lastActiveView.text = screen.context.getString(
                    R.string.common_last_active_s_at_s_text,
                    screen.timeHandler.getFormattedDate(track.lastActive),
                    screen.timeHandler.getFormattedTime(track.lastActive)
            )
            lastActiveView.isVisible = true
        }
        else lastActiveView.isVisible = false

        // The percentage is shown as plain text with a percent sign, for example 75 becomes "75%".
        percentView.text = "${track.percent}%"
        percentTextView.setText(R.string.myteam_reports_all_materials_widget_text)
        // This card never shows the duration block.
        duration.visibility = View.GONE

        lastActiveView.text = String.format(screen.context.string(R.string.common_last_active_s_at_s_text),
                screen.timeHandler.getFormattedDate(track.lastActive), screen.timeHandler.getFormattedTime(track.lastActive))

        // Without a deadline the badge is hidden; otherwise its text comes from the provider and
        // its status is also passed to the StatusTextView.
        if (track.deadline != null)  {
            deadline.text = deadlineDictionary.getText(track.deadline.status,track.deadline.time)
            deadline.status = track.deadline.status
            deadline.visibility = View.VISIBLE
        } else {
            deadline.visibility = View.GONE
        }
    }
}
