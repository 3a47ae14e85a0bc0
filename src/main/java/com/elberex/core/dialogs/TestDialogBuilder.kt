/*
 * Wraps a Material alert dialog around one inflated test-results layout whose views are filled and
 * revealed by chainable setters. create() builds the AlertDialog and stores it in dialog, which
 * the button handlers and the description link use to dismiss it. Setters can be called before
 * create(), because the handlers read dialog only when clicked. Because cancelability goes through
 * the builder, setCancellable has to come before create() to have any effect.
 */
package com.elberex.core.dialogs

import android.annotation.SuppressLint
import android.content.Context
import android.text.Spannable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import com.elberex.core.R
import com.elberex.core.quantityString
import com.elberex.core.toMarkDown
import com.elberex.core.view.ElberexButtonView
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * The layout is inflated with a null parent, since the dialog supplies the container once it is
 * built.
 */
@SuppressLint("InflateParams")
class TestDialogBuilder(context: Context) {

    /**
     * Stays null until create() assigns it, and each create() call replaces it, so dismissal
     * inside handlers always targets the most recently built dialog.
     */
    var dialog: AlertDialog? = null
    private val dialogBuilder: AlertDialog.Builder = MaterialAlertDialogBuilder(context)
    private val view: View = View.inflate(context, R.layout.dialog_test_results, null)

    /**
     * Each view is looked up once, on first use; setters also make their view visible, so a view
     * the caller never touches keeps the layout's own visibility.
     */
    private val dialogDescription by lazy { view.findViewById<TextView>(R.id.dialog_description) }
    private val dialogExit by lazy { view.findViewById<ElberexButtonView>(R.id.dialog_exit) }
    private val dialogTitle by lazy { view.findViewById<TextView>(R.id.dialog_title) }
    private val dialogTimeOver by lazy { view.findViewById<TextView>(R.id.dialog_time_over) }
    private val dialogThresholdPassage by lazy { view.findViewById<TextView>(R.id.dialog_threshold_passage) }
    private val dialogFilesWarning by lazy { view.findViewById<TextView>(R.id.dialog_files_warning) }
    private val dialogStart by lazy { view.findViewById<ElberexButtonView>(R.id.dialog_start) }
    private val dialogDetails by lazy { view.findViewById<ElberexButtonView>(R.id.dialog_details) }
    private val dialogHint by lazy { view.findViewById<TextView>(R.id.dialog_hint) }
    private val dialogProofLayout by lazy { view.findViewById<LinearLayout>(R.id.dialog_proof_layout) }
    private val dialogUserId by lazy { view.findViewById<TextView>(R.id.dialog_user_id) }
    private val dialogDateEndTest by lazy { view.findViewById<TextView>(R.id.dialog_date_end_test) }
    private val syncStatisticPlease by lazy { view.findViewById<TextView>(R.id.sync_statistic_please) }

    init {
        // The view is attached here so that every dialog produced by create() shows this same
        // content view.
        dialogBuilder.setView(view)
    }

    fun setTitle(title: String): TestDialogBuilder {
        dialogTitle.isVisible = true
        dialogTitle.text = title
        return this
    }

    fun showTimeOver(): TestDialogBuilder {
        dialogTimeOver.isVisible = true
        return this
    }

    fun setDescription(description: String, linkListener: () -> Unit = {}): TestDialogBuilder {
        dialogDescription.isVisible = true
        // When a link is tapped, the dialog is dismissed before linkListener runs, which is the
        // reverse of the order used by the button handlers.
        dialogDescription.toMarkDown(description) {
            dialog?.dismiss()
            linkListener()
        }
        return this
    }

    fun setThresholdPassage(thresholdPassage: String): TestDialogBuilder {
        dialogThresholdPassage.isVisible = true
        dialogThresholdPassage.text = thresholdPassage
        return this
    }

    /**
     * With null text the layout's existing warning text is kept, but the view is still shown.
     */
    fun setFilesWarning(text: String? = null): TestDialogBuilder {
        text?.let { dialogFilesWarning.text = it }
        dialogFilesWarning.isVisible = true
        return this
    }

    /**
     * callback runs before the dialog is dismissed, so it can still read dialog state.
     */
    fun setButtonStart(name: String, callback: () -> Unit): TestDialogBuilder {
        dialogStart.setOnClickListener {
            callback()
            dialog?.dismiss()
        }
        dialogStart.text = name
        dialogStart.isVisible = true
        return this
    }

    /**
     * The raw listener is installed as is, with no automatic dismissal; the caller must close the
     * dialog itself.
     */
    fun setButtonStart(name: String, clickListener: View.OnClickListener): TestDialogBuilder {
        dialogStart.setOnClickListener(clickListener)
        dialogStart.text = name
        dialogStart.isVisible = true
        return this
    }

    /**
     * Returns Unit, so it ends a call chain instead of continuing it.
     */
    fun setStyleButtonDetails(style: ElberexButtonView.Style) {
        dialogDetails.setStyle(style)
    }

    fun setButtonDetails(name: String, callback: () -> Unit): TestDialogBuilder {
        dialogDetails.setOnClickListener {
            callback()
            dialog?.dismiss()
        }
        dialogDetails.text = name
        dialogDetails.isVisible = true
        return this
    }

    fun setButtonExit(name: String, callback: () -> Unit): TestDialogBuilder {
        dialogExit.setOnClickListener {
            callback()
            dialog?.dismiss()
        }
        dialogExit.text = name
        dialogExit.isVisible = true
        return this
    }

    fun setHint(hint: Spannable): TestDialogBuilder {
        dialogHint.text = hint
        dialogHint.isVisible = true
        return this
    }

    fun showProofInfo(): TestDialogBuilder {
        dialogProofLayout.isVisible = true
        return this
    }

    /**
     * Only the text is set here; visibility is left as it is.
     */
    fun setUserID(id: String): TestDialogBuilder {
        dialogUserId.text = id
        return this
    }

    /**
     * Only the text is set here; visibility is left as it is.
     */
    fun setDateEndTest(date: String): TestDialogBuilder {
        dialogDateEndTest.text = date
        return this
    }

    /**
     * Sets the text and then delegates to showNecessaritySyncStatistic to reveal it, returning the
     * builder for chaining.
     */
    fun setNecessaritySyncStatistic(syncText: String): TestDialogBuilder {
        syncStatisticPlease.text = syncText
        return showNecessaritySyncStatistic()
    }

    fun showNecessaritySyncStatistic(): TestDialogBuilder {
        syncStatisticPlease.isVisible = true
        return this
    }

    /**
     * This affects only dialogs built by a later create() call.
     */
    fun setCancellable(value: Boolean) {
        dialogBuilder.setCancelable(value)
    }

    /**
     * The non-null assertion holds because dialog was assigned on the line above.
     */
    fun create(): AlertDialog {
        dialog = dialogBuilder.create()
        return dialog!!
    }

    /**
     * The view is found on every call rather than lazily. For count 3, the plural form is chosen
     * for 3 and 3 is also the format argument; for 0 or a negative count the view is GONE and
     * takes no space.
     */
    fun showAttempts(count: Int) {
        val textView = view.findViewById<TextView>(R.id.attempts)

        if (count > 0) {
            textView.visibility = View.VISIBLE

            val str = view.context.quantityString(R.plurals.common_d_attempts_left_text, count, count)

            textView.text = str
        } else {
            textView.visibility = View.GONE
        }
    }
}
