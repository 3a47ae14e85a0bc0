/*
 * A support-contacts screen that routes taps on its phone, support chat, mail, FAQ and Telegram
 * rows to the presenter, and offers show/hide methods the presenter uses to switch each row, the
 * last-date text and the unread indicator. Its widgets are looked up lazily from root, so root
 * must hold the inflated support_contacts_layout before bindView or any show/hide call. The
 * screen's state lives in the widgets' text and visibility.
 */
package com.elberex.message_chat.screens.contact_us

import android.view.View
import android.widget.TextView

import com.elberex.message_chat.R
import com.elberex.screens.android.screen.base.AndroidView

class MessagesSupportView : AndroidView<MessagesSupportPresenter>() {
    /**
     * Each lookup runs findViewById once, on first access, and reuses the result after that, so
     * every id must exist in the inflated layout.
     */
    private val phoneText: TextView by lazy { root.findViewById(R.id.phone_text) }
    private val phoneField: View by lazy { root.findViewById(R.id.phone_field) }
    private val supportChatField: View by lazy { root.findViewById(R.id.support_chat_field) }
    private val supportMailField: View by lazy { root.findViewById(R.id.support_mail_field) }
    private val faqField: View by lazy { root.findViewById(R.id.faq_field) }
    private val telegramField: View by lazy { root.findViewById(R.id.telegram_field) }
    private val unreadedMessagesIndicator: View by lazy { root.findViewById(R.id.unreaded_messages_indicator) }
    private val additionalLabel: View by lazy { root.findViewById(R.id.additional_label) }
    private val lastDate: TextView by lazy { root.findViewById(R.id.last_date) }
    private val contactUsLabel: TextView by lazy { root.findViewById(R.id.contact_us_label) }

    override fun bindView(view: View) {
        this.phoneField.setOnClickListener { presenter.onCallClick() }
        this.supportChatField.setOnClickListener { presenter.onSupportChatClick() }
        this.supportMailField.setOnClickListener { presenter.onEmailClick() }
        this.faqField.setOnClickListener { presenter.onFaqClick() }
        // The Telegram text is read from the core module's resources each time the row is tapped
        // and handed to the presenter, instead of being stored in a field.
        this.telegramField.setOnClickListener {
            presenter.onTelegramClick(
                root.resources.getString(com.elberex.core.R.string.common_support_telegram_text)
            )
        }
    }

    /**
     * The title comes from the core module's strings rather than this module's R.
     */
    override fun getTitle(): String = context.getString(com.elberex.core.R.string.common_contact_us_text)

    override fun getLayoutId(): Int {
        return R.layout.support_contacts_layout
    }

    fun hidePhoneNumber() {
        this.phoneField.visibility = View.GONE
    }

    /**
     * The number is written before the row is made visible, so the row never shows an old value.
     */
    fun showPhoneNumber(phone: String) {
        this.phoneText.text = phone
        this.phoneField.visibility = View.VISIBLE
    }

    fun hideEmail() {
        this.supportMailField.visibility = View.GONE
    }

    fun showEmail() {
        this.supportMailField.visibility = View.VISIBLE
    }

    fun hideLastDate() {
        this.lastDate.visibility = View.GONE
    }

    /**
     * The date text is set before showing, the same way showPhoneNumber sets the number first.
     */
    fun showLastDate(text: String) {
        this.lastDate.text = text
        this.lastDate.visibility = View.VISIBLE
    }

    fun hideFaq() {
        this.faqField.visibility = View.GONE
    }

    fun showFaq() {
        this.faqField.visibility = View.VISIBLE
    }

    fun hideTelegram() {
        this.telegramField.visibility = View.GONE
    }

    fun showTelegram() {
        this.telegramField.visibility = View.VISIBLE
    }

    fun showSupportChat() {
        this.supportChatField.visibility = View.VISIBLE
    }

    fun hideSupportChat() {
        this.supportChatField.visibility = View.GONE
    }

    /**
     * The indicator is switched on its own, separately from the support chat row, so it can stay
     * visible while the row is hidden.
     */
    fun showUnreadedMessagesIcon() {
        this.unreadedMessagesIndicator.visibility = View.VISIBLE
    }

    fun hideUnreadedMessagesIcon() {
        this.unreadedMessagesIndicator.visibility = View.GONE
    }

    /**
     * There is no matching show method, so once the label is gone it stays gone for the life of
     * this view.
     */
    fun hideAdditional() {
        this.additionalLabel.visibility = View.GONE
    }

    fun hideContactUsLabel() {
        this.contactUsLabel.visibility = View.GONE
    }
}
