/*
 * Shows an update screen driven by the view model's update state, which either offers a store link
 * or downloads an APK with animated progress. onCreate finds the views in root and then launches
 * three collectors in lifeCycleScope. The update state sets the visibility of the button and
 * progress views, openLink values go to the router, and errors raise a retry dialog. Button taps
 * go to viewModel.onUpdateClick; in the APK case they go there only after the network traffic
 * dialog is confirmed. viewModel.request() is called last, after all collectors are launched.
 */
package com.elberex.update_common

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.DialogInterface
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import com.elberex.core.lazyInject
import com.elberex.core.dialogs.NetworkDialogWrapper
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.services.rate_app.RateAppService
import com.elberex.core.gone
import com.elberex.core.string
import com.elberex.core.visible
import com.elberex.update_api.UpdateFeatureApi
import com.elberex.update_api.UpdateRouter
import com.elberex.update_common.data.UpdateState
import com.elberex.update_common.dialog.UpdateErrorDialog
import com.elberex.update_common.viewmodel.UpdateViewModel

import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

class UpdateScreen : ElberexScreen() {

    private val featureApi: UpdateFeatureApi by lazyInject()
    private val rateAppService: RateAppService by lazyInject()
    private val networkDialog: NetworkDialogWrapper by lazyInject()
    internal val viewModel: UpdateViewModel by viewModels()

    override fun canGoBack(): Boolean = false

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(R.layout.screen_update, container, false)
    }

    override fun onCreate() {
        super.onCreate()
        rateAppService.onNegativeEvent()
        val updateButton = root.findViewById<View>(R.id.update_button)
        val updateProgress = root.findViewById<ProgressBar>(R.id.update_progress)
        val updatePogressText = root.findViewById<TextView>(R.id.progress_text)

        // The screen's context is cast to Activity, so this throws ClassCastException if the
        // screen is hosted by any other kind of context.
        val router = featureApi.getRouter(context as Activity)

        // Progress bar works in tenths of a percent for smoother animation
        updateProgress.max = ProgressScale * 100
        // One animator is reused for every progress update, and each start animates over 500 ms
        // from the bar's current value to the newly set target.
        val progressAnimator =
            ObjectAnimator.ofInt(updateProgress, "progress", 0).setDuration(500)

        lifeCycleScope.launch {
            viewModel.updateState.collect { state ->
                if (state is UpdateState.Market) {
                    when (state.link) {
                        null -> gone(updateButton)
                        else -> visible(updateButton)
                    }
                    // State is collected repeatedly, so the listener is set only once. Whichever
                    // of Market or Apk arrives first decides whether taps call onUpdateClick
                    // directly or go through the network dialog.
                    if (updateButton.hasOnClickListeners().not()) {
                        updateButton.setOnClickListener {
                            viewModel.onUpdateClick()
                        }
                    }
                } else if (state is UpdateState.Apk) {
                    when (state.link) {
                        null -> gone(updateButton)
                        else -> visible(updateButton)
                    }
                    if (updateButton.hasOnClickListeners().not()) {
                        updateButton.setOnClickListener {
                            showNetworkTrafficDialog {
                                viewModel.onUpdateClick()
                            }
                        }
                    }
                    if (state.downloadProgress != null) {
                        val progress = state.downloadProgress!!.toInt()

                        gone(updateButton)
                        visible(updateProgress)
                        visible(updatePogressText)
                        // The percent is multiplied by ProgressScale to match max, so 42 percent
                        // animates the bar toward 420 of 1000.
                        progressAnimator.setIntValues(progress * ProgressScale)
                        progressAnimator.start()

                        // Builds text such as "42% <from text> 12 MB". The %% yields a literal
                        // percent sign, and the size is formatted by Android's Formatter.
                        val text =
                            String.format(
                                "%s%% %s %s", progress, context.string(R.string.common_from_text),
                                Formatter.formatShortFileSize(context, state.size)
                            )
                        updatePogressText.text = text
                    } else {
                        visible(updateButton)
                        gone(updateProgress)
                        gone(updatePogressText)
                    }
                }
            }
        }
        lifeCycleScope.launch {
            // Null values are dropped, so only real links reach the router. The error collector
            // below works the same way, and each non-null error opens a new dialog.
            viewModel.openLink.filterNotNull().collect {
                router.openLink(it)
            }
        }
        lifeCycleScope.launch {
            viewModel.error.filterNotNull().collect {
                showError()
            }
        }

        viewModel.request()
    }

    internal fun showError() {
        // The dialog's retry action calls onUpdateClick, not request, so it repeats the update
        // action rather than reloading the state.
        showDialog(UpdateErrorDialog {
            viewModel.onUpdateClick()
        })
    }

    /**
     * The listener runs only from the dialog's click callback, and the dialog and button arguments
     * are ignored.
     */
    internal fun showNetworkTrafficDialog(listener: () -> Unit) {
        networkDialog.showNetworkDialog(
            context, R.string.auth_dialog_network_limited_message,
            { _: DialogInterface, _: Int ->
                listener()
            }
        )
    }

    companion object {
        /**
         * With a value of 10, the progress bar's max is 1000.
         */
        const val ProgressScale = 10
    }
}
