/*
 * Base screen that links a view model's dialog, message and navigation streams to Android UI.
 * viewModels returns a lazy view model that, on first access, calls withViewModel. withViewModel
 * starts collectors in the screen's lifecycle scope that call showDialog, hideDialog, showMessage
 * and navigate. launchOnResume runs coroutine work only while the screen is shown.
 */
package com.elberex.core.experemental.screens

import android.app.Dialog
import com.elberex.common_utils.navigation.Navigation
import com.elberex.common_utils.notification.Message
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.experemental.screens.viewmodel.getLifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.screens.BaseRouter
import com.elberex.core.services.Notifier
import com.elberex.core.string
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

abstract class ElberexScreen : AndroidScreen() {

    /**
     * The dialog this screen is currently showing, kept so that the next showDialog or hideDialog
     * can dismiss it.
     */
    var dialog: Dialog? = null

    protected inline fun <reified T : ElberexViewModel> viewModels(): Lazy<T> {
        return lazy {
            // The cast is needed because a member wins over an extension with the same name.
            // AndroidScreen has no viewModels member, so this calls the viewmodel package's
            // extension and not this function.
            val vm = (this as AndroidScreen).viewModels<T>().value.apply {
                withViewModel(this)
            }
            vm
        }
    }

    /** An instance of [T] from the application's assembly, made on first use. */
    protected inline fun <reified T : Any> lazyInject(): Lazy<T> = com.elberex.core.lazyInject()

    /** The screen's arguments when they are a [T], else null. */
    inline fun <reified T : ScreenArguments> arguments(): T? = arguments as? T

    /**
     * Each call starts three more collectors. With collectLatest, a new value cancels the handling
     * of the previous one. A null dialog hides the current one, while null messages and routes are
     * skipped.
     */
    fun withViewModel(vm: ElberexViewModel) {
        getLifeCycleScope().apply {

            launch {
                vm.dialog.collectLatest {
                    it?.also(::showDialog) ?: hideDialog()
                }
            }

            launch {
                vm.message.collectLatest {
                    it?.also(::showMessage)
                }
            }

            launch {
                vm.navigation.collectLatest {
                    it?.also(::navigate)
                }
            }
        }
    }

    open fun showDialog(dialog: com.elberex.common_utils.notification.Dialog) {
        // Dismissing first means this screen keeps at most one dialog in the field at a time.
        this.dialog?.dismiss()
        this.dialog = dialog.create(context)
        this.dialog?.show()
    }

    open fun hideDialog() {
        this.dialog?.dismiss()
        this.dialog = null
    }

    /**
     * Routes are dropped when the presenter's router is not a BaseRouter.
     */
    open fun navigate(route: Navigation) {
        (router as? BaseRouter)?.navigate(route)
    }

    open fun showMessage(message: Message) {
        // Message kinds other than Text and Resource produce no text, so nothing is shown.
        val text = when (message) {
            is Message.Text -> message.string
            is Message.Resource -> string(context, message.stringId)
            else -> null
        }
        if (text != null) {
            Notifier.notify(root, text, Notifier.Length.LONG)
        }
    }

    fun CoroutineScope.launchOnResume(context: CoroutineContext = EmptyCoroutineContext, start: CoroutineStart = CoroutineStart.DEFAULT, block: suspend CoroutineScope.() -> Unit) {
        // Runs the block while the screen is shown and cancels it when the screen is hidden
        val listener = object : Screen.LifecycleListener {
            // Holds the job from the last show, so a hide, or a repeated show, can cancel it
            // before anything new starts.
            private var job: Job? = null

            override fun onShowed() {
                job?.cancel()
                // Each show launches block again in the receiver scope, so work restarts from the
                // beginning rather than resuming.
                job = this@launchOnResume.launch(context, start, block)
            }

            override fun onHided() {
                job?.cancel()
                job = null
            }
        }
        addLifecycleListener(listener)
    }
}
