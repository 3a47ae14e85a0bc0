/*
 * Shows a filter dialog whose controls are preset from a seven-flag BooleanArray and which hands
 * back a new seven-flag array when the user confirms. Positions 0 and 1 drive the two sort radio
 * buttons, and positions 2 to 6 drive the five status checkboxes. The index constants in the
 * companion object define that layout. The caller must keep the same order when reading the
 * result.
 */
package com.elberex.learningprograms.screens.main

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import com.elberex.core.string
import com.elberex.learning_programs.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.Locale

class ProgramsFilterDialog(context: Context) : MaterialAlertDialogBuilder(context) {
    /**
     * Expects selected to hold at least seven entries, since indices 0 to 6 are read directly.
     * Each call inflates a fresh view and reconfigures this builder before showing.
     */
    fun show(
        selected: BooleanArray,
        onDoneClick: (selected: BooleanArray) -> Unit
    ) {
        val view = View.inflate(context, R.layout.dialog_programs_filter, null)
        val ratingDecreasing = view.findViewById<RadioButton>(R.id.rating_decreasing)
        val byDefault = view.findViewById<RadioButton>(R.id.by_default)
        val assigned = view.findViewById<CheckBox>(R.id.assigned)
        val inProgress = view.findViewById<CheckBox>(R.id.in_progress)
        val onReview = view.findViewById<CheckBox>(R.id.on_review)
        val failed = view.findViewById<CheckBox>(R.id.failed)
        val passed = view.findViewById<CheckBox>(R.id.passed)
        // Capitalises the first character using the default locale, so a resource such as
        // "assigned" becomes "Assigned". An empty string is passed through unchanged.
        assigned.text = context.resources
            .getText(R.string.common_assigned_fem_gen_status_text).toString().let {
                if (it.isNotEmpty()) {
                    it.replaceFirstChar { first ->
                        if (first.isLowerCase()) first.titlecase(
                            Locale.getDefault()
                        ) else first.toString()
                    }
                } else it
            }
        inProgress.text = context.resources
            .getText(R.string.common_in_progress_status_text).toString().let {
                if (it.isNotEmpty()) {
                    it.replaceFirstChar { first ->
                        if (first.isLowerCase()) first.titlecase(
                            Locale.getDefault()
                        ) else first.toString()
                    }
                } else it
            }
        onReview.text = context.resources
            .getText(R.string.common_under_check_status_text).toString().let {
                if (it.isNotEmpty()) {
                    it.replaceFirstChar { first ->
                        if (first.isLowerCase()) first.titlecase(
                            Locale.getDefault()
                        ) else first.toString()
                    }
                } else it
            }
        failed.text = context.resources
            .getText(R.string.common_failed_fem_gen_status_text).toString().let {
                if (it.isNotEmpty()) {
                    it.replaceFirstChar { first ->
                        if (first.isLowerCase()) first.titlecase(
                            Locale.getDefault()
                        ) else first.toString()
                    }
                } else it
            }
        passed.text = context.resources
            .getText(R.string.common_passed_fem_gen_status_text).toString().let {
                if (it.isNotEmpty()) {
                    it.replaceFirstChar { first ->
                        if (first.isLowerCase()) first.titlecase(
                            Locale.getDefault()
                        ) else first.toString()
                    }
                } else it
            }
        // Flags only switch controls on. A false entry leaves the control in whatever state the
        // layout inflates it with. The literal indices here match the companion constants.
        if (selected[0]) {
            byDefault.isChecked = true
        }
        if (selected[1]) {
            ratingDecreasing.isChecked = true
        }
        if (selected[2]) {
            assigned.isChecked = true
        }
        if (selected[3]) {
            inProgress.isChecked = true
        }
        if (selected[4]) {
            onReview.isChecked = true
        }
        if (selected[5]) {
            failed.isChecked = true
        }
        if (selected[6]) {
            passed.isChecked = true
        }

        setTitle(R.string.common_filters_title_text)
        setView(view)
        // Cancel dismisses without invoking onDoneClick, so the caller's state is untouched.
        setNegativeButton(string(context, R.string.common_cancel_button)) { dialog, _ ->
            dialog.dismiss()
        }
        // Builds a new array from the current control states rather than changing the selected
        // array that was passed in.
        setPositiveButton(string(context, R.string.common_done_button)) { _, _ ->
            onDoneClick.invoke(
                BooleanArray(7) { index ->
                    when (index) {
                        // Index 6 (SUCCESS_INDEX) falls to the else branch and maps to the passed
                        // checkbox.
                        BY_DEFAULT_INDEX -> byDefault.isChecked
                        RATING_DECREASING_INDEX -> ratingDecreasing.isChecked
                        ASSIGNED_INDEX -> assigned.isChecked
                        IN_PROGRESS_INDEX -> inProgress.isChecked
                        ON_REVIEW_INDEX -> onReview.isChecked
                        FAILED_INDEX -> failed.isChecked
                        else -> passed.isChecked
                    }
                }
            )
        }
        // Calls the builder's own show, which creates and displays the dialog with the title, view
        // and buttons configured above.
        super.show()
    }

    /**
     * Positions in the filter array shared by show's input and its callback output.
     */
    companion object {
        const val BY_DEFAULT_INDEX = 0
        const val RATING_DECREASING_INDEX = 1
        const val ASSIGNED_INDEX = 2
        const val IN_PROGRESS_INDEX = 3
        const val ON_REVIEW_INDEX = 4
        const val FAILED_INDEX = 5
        const val SUCCESS_INDEX = 6
    }
}
