/*
 * Drives the contact-us compose screen. When the screen is shown, it restores the draft subject
 * and message from `ContactUsStore`. On send, it validates the input and calls the interactor on
 * the IO scheduler, handling the result on the main thread. A successful send clears the draft,
 * records the contact time and navigates back. When the screen is hidden, the draft is saved
 * unless a send has already succeeded.
 */
package com.elberex.message_chat.screens.contact_us_write

import com.elberex.core.di.annotations.MainThread
import com.elberex.core.services.analytics.MessagesAnalyticService
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.message_chat.MessagesChatAndroidRouter
import com.elberex.message_chat.data.ContactUsStore
import com.elberex.message_chat.data.SupportSubjectProvider
import com.elberex.screens.ScreenArguments
import com.elberex.screens.types.base.presenter.Presenter
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class ContactUsWritePresenter @Inject constructor(
    private val configurationManager: ConfigurationManager,
    private val topicsProvider: SupportSubjectProvider,
    private val contactUsStore: ContactUsStore,
    @MainThread
    private val mainThread: Scheduler,
    private val analyticsService: MessagesAnalyticService
) : Presenter<MessagesChatAndroidRouter, ContactUsWriteAndroidView, ContactUsWriteInteractor, ScreenArguments>() {

    /**
     * Set to false after a successful send so that `onHide` does not write the sent text back as a
     * draft, and it is never set back to true here.
     */
    private var needSave: Boolean = true
    /**
     * Index into the topic list, where -1 means nothing is selected; `indexOf` also yields -1 when
     * a restored subject is no longer in the list.
     */
    private var lastSelectedSubject = -1

    override fun showed() {
        super.showed()
        val subject = contactUsStore.getLastSubject()
        if (subject != null) {
            view.setSubject(subject)
            lastSelectedSubject = topicsProvider.get().indexOf(subject)
        }
        val message = contactUsStore.getLastMessage()
        if (message != null) {
            view.setMessage(message)
        }
    }

    fun onSelectSubjectClick() {
        view.showSelectSubjectDialog(topicsProvider.get(), lastSelectedSubject)
    }

    /**
     * The emptiness checks run on the untrimmed text, so whitespace-only input passes them, and
     * the interactor trims it afterwards.
     */
    fun onSendClick(subject: String, message: String) {
        if (subject.isEmpty()) {
            view.showSubjectEmptyMessage()
            return
        }
        if (message.isEmpty()) {
            view.showBodyEmptyMessage()
            return
        }
        // Input is disabled while the request runs and re-enabled in `doFinally` after either
        // outcome, and the subscription is kept for disposal with the presenter.
        interactor.sendFeedback(subject, message)
                .subscribeOn(Schedulers.io())
                .observeOn(mainThread)
                .doOnSubscribe { view.setInputDisabled() }
                .doFinally { view.setInputEnabled() }
                .subscribe { bean, error ->
                    if (error != null) {
                        view.showError(error)
                    } else if (bean?.success == 1) {
                        analyticsService.sendSendMessageContactUsClickEvent()
                        contactUsStore.clearLastMessage()
                        needSave = false
                        val support = configurationManager.configuration.support
                        // When no support configuration exists, the success message is shown with
                        // a delay of 0.
                        val delay = if (support != null) {
                            support.timeDelay
                        } else 0
                        view.showSuccessMessage(delay)
                        // Stored as whole seconds since the epoch, not milliseconds.
                        contactUsStore.setLastContactDate(System.currentTimeMillis() / 1000)
                        router.back()
                    } else {
                        view.showError(IllegalStateException("Feedback was not sent"))
                    }
                }.let {
                    addDisposable(it)
                }
    }

    fun onSelectSubjectDialogClick(topic: String, selectedItem: Int) {
        // Remembered so the subject dialog opens again with this item preselected.
        this.lastSelectedSubject = selectedItem
        view.setSubject(topic)
    }

    /**
     * Saves the trimmed text so the draft can be restored by `showed` the next time the screen
     * opens.
     */
    fun onHide(subject: String, message: String) {
        if (needSave) {
            contactUsStore.setLastSubject(subject.trim())
            contactUsStore.setLastMessage(message.trim())
        }
    }
}
