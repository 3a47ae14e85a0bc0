/*
 * Drives a SCORM web screen: once the view is created it loads the content URL off the main
 * thread, then opens it in the view or navigates back. Leaving the screen is two-sided: a back
 * press asks the view to finish SCORM and waits, while the view's onFinish callback marks
 * completion. Both exit paths use a one-second interval timer that clears
 * ScormScreen.waitForFinish and then calls back. The flags isBackPressed, isFinished and
 * refreshing are shared between these callbacks and decide which path closes the screen.
 */
package com.elberex.core.screens.presentation.scorm

import android.content.Intent

import com.elberex.core.screens.presentation.PresentationPresenter

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class ScormPresenter @Inject constructor() : PresentationPresenter<ScormPresenter, ScormAndroidView, ScormInteractor, ScormArguments>(), CoroutineScope {

    /**
     * A SupervisorJob keeps one failing child coroutine from cancelling the others; cancelling it
     * in destroy also stops a URL load that is still running.
     */
    private val job = SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Volatile because the timer's takeWhile reads these flags on the interval scheduler's thread
     * while the callbacks write them.
     */
    @Volatile
    var isBackPressed = false
    @Volatile
    var isFinished = false
    /**
     * Set by both refresh actions so that the next onFinish, caused by the reload, is ignored
     * instead of closing the screen.
     */
    var refreshing = false

    override fun viewCreated() {
        super.viewCreated()

        (screen as ScormScreen).waitForFinish = true

        // waitForFinish stays true until one of the exit timers below sets it back to false.
        this.launch(coroutineContext) {
            view.fadeInProgress()
            val url = withContext(Dispatchers.IO) {
                getContentUrl(this@ScormPresenter)
            }
            view.fadeOutProgress()

            // A null URL means there is nothing to show, so the screen is left at once.
            if (url != null) {
                view.openUrl(url)
                view.registerWebListener(arguments.data)
            } else {
                back()
            }
        }

        // This check runs right away and does not wait for the URL load to finish.
        if (arguments.mobileIncompatibility) {
            view.showMobileIncompatabilityDialog()
            view.showGetLinkBtn()
        }
    }

    override fun onRefreshClick() {
        refreshing = true
        super.onRefreshClick()
    }

    override fun onRefreshClickSupport() {
        refreshing = true
        super.onRefreshClickSupport()
    }

    override fun destroy() {
        job.cancel()
        super.destroy()
    }

    fun onScormProgressChanged(message: String) {
        arguments.scormDataUpdate(message)
    }

    fun onBackPressed() {
        // This guard keeps repeated back presses from starting a second timer.
        if (isBackPressed) return
        isBackPressed = true
        view.finishScorm()
        // Ticks arrive at 1 s, 2 s and 3 s, and the tick valued 2 stops the timer, so the exit
        // happens after about 3 s. If isFinished turns true first, the exit happens at the next
        // tick.
        addDisposable(
            Observable.interval(1, TimeUnit.SECONDS)
                .takeWhile { it < 2 && !isFinished }
                .doOnSubscribe { view.fadeInProgress() }
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { view.fadeOutProgress() }
                .doOnComplete {
                    (screen as ScormScreen).waitForFinish = false
                    super.back()
                }
                .subscribe()
        )
    }

    fun onFinish() {
        // Each refresh consumes exactly one onFinish call.
        if (refreshing) {
            refreshing = false
            return
        }
        isFinished = true
        // After a back press, that press's timer sees isFinished and handles the exit, so no
        // second timer is started here.
        if (!isBackPressed) {
            addDisposable(
                Observable.interval(1, TimeUnit.SECONDS)
                    .takeWhile { it < 2 }
                    .doOnSubscribe { view.fadeInProgress() }
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally { view.fadeOutProgress() }
                    .doOnComplete {
                        (screen as ScormScreen).waitForFinish = false
                        super.back()
                    }
                    .subscribe()
            )
        }
    }

    fun onGetLinkClick() {
        val sendLinkIntent = Intent()
        sendLinkIntent.action = Intent.ACTION_SEND
        sendLinkIntent.type = "text/plain"
        sendLinkIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendLinkIntent.putExtra(Intent.EXTRA_TEXT, arguments.webLinkToMaterial)
        // Any failure to start the chooser is only printed, so the user stays on the screen.
        try {
            view.context.startActivity(
                Intent.createChooser(
                    sendLinkIntent,
                    arguments.webLinkToMaterial
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Empty hooks that subclasses can override to send analytics events.
     */
    open fun sendAnalyticsOnGetLinkClick() {
    }
    open fun sendAnalyticsOnGetLinkClickInDialog() {
    }
}
