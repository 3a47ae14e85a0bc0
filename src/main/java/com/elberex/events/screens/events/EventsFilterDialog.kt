/*
 * Shows the filter dialog: it turns the list's five flags into one checked radio button per group,
 * and on apply hands back the checked ids, not flags. A group whose flags match no single button
 * shows "any".
 */
package com.elberex.events.screens.events

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioGroup
import com.elberex.core.string
import com.elberex.events.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * The events filter: one choice of visit type (any, compulsory, optional) and one of format (any,
 * online, offline, Zoom); [hideParticipation] leaves the format out. The options checked come from
 * the list's flags (0 compulsory, 1 optional, 2 online, 3 offline, 4 Zoom).
 */
class EventsFilterDialog(private val context: Context, private val hideParticipation: Boolean) {

    /** Shows the dialog; "Apply" hands the checked radio button ids (visit type, format) to [onApply]. */
    fun show(selected: BooleanArray, onApply: (type: Int, filter: Int) -> Unit) {
        // Inflated without a parent, since the dialog attaches the view itself; selected must hold
        // at least five flags.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_events_filter, null)
        val visiting = view.findViewById<RadioGroup>(R.id.visiting_group)
        val participation = view.findViewById<RadioGroup>(R.id.participation_group)
        visiting.check(
            when {
                // Exactly one of the two visit flags picks that button; [true, false, ...] gives
                // compulsory, while both set or both clear give any.
                selected[0] && !selected[1] -> R.id.visiting_necessary
                selected[1] && !selected[0] -> R.id.visiting_unnecessary
                else -> R.id.visiting_any
            }
        )
        val formats = listOf(R.id.participation_online, R.id.participation_offline, R.id.participation_zoom)
        // The format flags 2 to 4 map to the buttons by index minus 2: [true, true, false, true,
        // false] has only flag 3 set and checks offline; two or more set, or none, checks any.
        val checkedFormats = (2..4).filter { selected[it] }
        participation.check(if (checkedFormats.size == 1) formats[checkedFormats[0] - 2] else R.id.participation_any)
        // A hidden group still reports its checked id to onApply.
        if (hideParticipation) participation.visibility = View.GONE
        // The close button has no listener, so it only dismisses and onApply is not called.
        MaterialAlertDialogBuilder(context)
            .setTitle(context.string(R.string.events_filter_title_text))
            .setView(view)
            .setPositiveButton(context.string(R.string.events_filter_apply_button)) { _, _ ->
                onApply(visiting.checkedRadioButtonId, participation.checkedRadioButtonId)
            }
            .setNegativeButton(context.string(R.string.common_close_button), null)
            .show()
    }
}
