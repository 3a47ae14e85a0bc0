/*
 * Fills the support screen each time it is shown and turns row taps into navigation through
 * MessagesChatAndroidRouter. Each row depends on its own support field being non-blank. The tap
 * handlers read the support again rather than keep what showed() saw.
 */
package com.elberex.message_chat.screens.contact_us

import android.net.Uri
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.message_chat.MessagesChatAndroidRouter
import com.elberex.message_chat.R
import com.elberex.screens.ScreenArguments
import com.elberex.screens.types.base.presenter.Presenter
import javax.inject.Inject

/**
 * Shows the ways to reach support the company configured (phone, e-mail, FAQ, Telegram) and when
 * the user last wrote. The e-mail row opens the "write to us" screen, as does the support-chat
 * row (the app has no chat SDK, so that row shows only when the company configures a chat).
 */
class MessagesSupportPresenter @Inject constructor(
    private val timeHandler: ElberexTimeHandler
) : Presenter<MessagesChatAndroidRouter, MessagesSupportView, MessagesSupportInteractor, ScreenArguments>() {

    override fun showed() {
        super.showed()
        val support = interactor.getSupport()
        val phone = support?.phone?.takeIf { it.isNotBlank() }
        if (phone != null) view.showPhoneNumber(phone) else view.hidePhoneNumber()
        // Blank and missing fields both hide their row.
        if (!support?.mail.isNullOrBlank()) view.showEmail() else view.hideEmail()
        if (!support?.faq.isNullOrBlank()) view.showFaq() else view.hideFaq()
        if (!support?.telegram.isNullOrBlank()) view.showTelegram() else view.hideTelegram()
        if (!support?.intercomKey.isNullOrBlank()) view.showSupportChat() else view.hideSupportChat()
        // The unread-messages icon is hidden in every case.
        view.hideUnreadedMessagesIcon()
        val lastDate = interactor.getLastContactDate()
        if (lastDate != null) {
            // The date in seconds is formatted with its year and placed into the
            // messages_last_contact_date_text string.
            view.showLastDate(view.context.getString(R.string.messages_last_contact_date_text, timeHandler.getDateWithYYYY(lastDate)))
        } else {
            view.hideLastDate()
        }
        // With no support entry at all, the contact label and the extras are hidden too.
        if (support == null) {
            view.hideContactUsLabel()
            view.hideAdditional()
        }
    }

    fun onCallClick() {
        // The number is URI-encoded into a tel: link.
        interactor.getSupport()?.phone?.let { router.navigate(Navigation.Url("tel:${Uri.encode(it)}")) }
    }

    fun onSupportChatClick() = router.toWriteUsScreen()

    fun onEmailClick() = router.toWriteUsScreen()

    fun onFaqClick() {
        interactor.getSupport()?.faq?.let { router.navigate(Navigation.Url(it)) }
    }

    /** Opens the company's Telegram contact with [text] as the message to start with. */
    fun onTelegramClick(text: String) {
        interactor.getSupport()?.telegram?.let {
            router.navigate(Navigation.Url("https://t.me/${it.removePrefix("@")}?text=${Uri.encode(text)}"))
        }
    }
}
