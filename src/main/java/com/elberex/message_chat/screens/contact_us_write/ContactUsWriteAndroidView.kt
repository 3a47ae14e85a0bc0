/*
 * A compose-to-support screen: the subject comes from a single-choice dialog, the message is
 * typed, and the send menu item passes both to the presenter. The presenter controls the view
 * through setSubject/setMessage, the snackbar methods and the enable/disable input methods. When
 * the screen is hidden, the current subject and message text are passed to the presenter through
 * onHide.
 */
package com.elberex.message_chat.screens.contact_us_write

import android.content.DialogInterface
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.AppCompatEditText

import com.elberex.core.bind
import com.elberex.core.quantityString
import com.elberex.core.snackBar
import com.elberex.core.string
import com.elberex.message_chat.R
import com.elberex.screens.android.screen.base.AndroidView
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import javax.inject.Inject

class ContactUsWriteAndroidView @Inject constructor() : AndroidView<ContactUsWritePresenter>(),
    View.OnClickListener {
    private val subjectView: AppCompatEditText by bind(R.id.subject)
    private val messageView: AppCompatEditText by bind(R.id.message)

    /**
     * Only the subject field registers this listener in bindView, so a tap on it opens the subject
     * picker and any other id is ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.subject -> {
                presenter.onSelectSubjectClick()
            }
        }
    }

    override fun onMenuItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.send -> {
                // Both fields are sent as raw text and may be empty; the presenter can report
                // empty input through showSubjectEmptyMessage and showBodyEmptyMessage.
                presenter.onSendClick(
                    subjectView.text.toString(),
                    messageView.text.toString()
                )
                hideKeyboard()
            }
        }
        // Super's result is returned for every item, including send.
        return super.onMenuItemSelected(item)
    }

    override fun bindView(view: View) {
        subjectView.setOnClickListener(this)
    }

    override fun getTitle(): String = context.getString(R.string.messages_write_us_title_text)

    override fun getMenuResourceId() = R.menu.message_contact_us_write

    override fun getLayoutId(): Int {
        return R.layout.screen_contact_us_write
    }

    fun showSelectSubjectDialog(topics: Array<String>, lastSelected: Int) {
        // Radio taps only update this local choice, and the presenter hears of it only on Done.
        // For example, with lastSelected 2, tapping 0 then Done calls
        // onSelectSubjectDialogClick(topics[0], 0), while tapping 0 then Cancel sends nothing.
        var selectedItem: Int = lastSelected
        MaterialAlertDialogBuilder(context)
            .setTitle(R.string.messages_subject_title_text)
            .setSingleChoiceItems(
                topics,
                lastSelected
            ) { dialog: DialogInterface?, which: Int ->
                selectedItem =
                    which
            }
            .setNegativeButton(
                android.R.string.cancel,
                null
            )
            .setPositiveButton(R.string.common_done_button) { dialog: DialogInterface?, which: Int ->
                // -1 means no topic has been chosen yet
                if (selectedItem != -1) {
                    presenter.onSelectSubjectDialogClick(
                        topics[selectedItem],
                        selectedItem
                    )
                }
            }
            .show()
    }

    /**
     * The drafts are read after super.hided() and before the keyboard is hidden, so onHide
     * receives whatever is in the fields at that moment.
     */
    override fun hided() {
        super.hided()
        presenter.onHide(subjectView.text.toString(), messageView.text.toString())
        hideKeyboard()
    }

    fun setSubject(subject: String) {
        subjectView.setText(subject)
    }

    fun setMessage(message: String) {
        messageView.setText(message)
    }

    fun showSubjectEmptyMessage() {
        showSnackBar(string(context, R.string.messages_choose_subject_error_text))
    }

    fun showBodyEmptyMessage() {
        showSnackBar(string(context, R.string.messages_enter_message_error_text))
    }

    /**
     * time is both the plural selector and the format argument; for example, 1 picks the singular
     * form and inserts 1.
     */
    fun showSuccessMessage(time: Int) {
        showSnackBar(quantityString(context, R.plurals.messages_contact_us_auto_reply_answer_text, time, time))
    }

    private fun showSnackBar(message: String) {
        root.snackBar(message)
    }

    /**
     * Enabling alone is not enough here, because with focusability off a touch would not give the
     * message field focus.
     */
    fun setInputEnabled() {
        subjectView.isEnabled = true
        messageView.isEnabled = true
        messageView.isFocusableInTouchMode = true
        messageView.isFocusable = true
    }

    /**
     * Clearing focusability stops the message field from taking focus while it is disabled;
     * setInputEnabled turns both flags back on.
     */
    fun setInputDisabled() {
        subjectView.isEnabled = false
        messageView.isFocusableInTouchMode = false
        messageView.isFocusable = false
        messageView.isEnabled = false
    }

    fun showError(error: Throwable) {
        // Every Throwable, whatever its cause, is shown to the user as the same no-internet
        // message.
        error.printStackTrace()
        showSnackBar(string(context, R.string.common_no_internet_error_text))
    }
}
