/*
 * Builds its layout in code as a vertical column: a centred label above a horizontal progress bar
 * that is hidden at first. A screen sets a StringProvider, then calls setState whenever the
 * download changes. Each call stores the state, takes the label from the provider and shows the
 * bar only for DOWNLOADING and PAUSED.
 */
package com.elberex.commonresources.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * The download control of a downloadable material: a label for the current [State] (texts come
 * from the [StringProvider] of the module) and a progress bar while downloading or paused.
 */
class DownloadProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /** The labels of each state; the sizes are in bytes. */
    interface StringProvider {
        fun getDownloadAvailable(bytes: Long): String
        fun getInQueueString(): String
        fun getDownloadingString(bytes: Long): String
        fun getUpdateString(): String
        fun getPausedString(): String
        fun getDownloadedString(bytes: Long): String
        fun getErrorString(): String
        fun getNoSpaceErrorString(): String
    }

    enum class State { NEED_DOWNLOAD, IN_QUEUE, DOWNLOADING, PAUSED, DOWNLOADED, UPDATE, ERROR, ERROR_NO_SPACE }

    /**
     * The label and the bar are created here rather than inflated, so this view needs no layout
     * resource.
     */
    private val label = TextView(context).apply { gravity = Gravity.CENTER_VERTICAL }
    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
        // With a maximum of 100, the progress value passed to setState reads as a percentage.
        max = 100
    }
    /**
     * Stays null until setStringProvider is called; until then every state leaves the label empty.
     */
    private var stringProvider: StringProvider? = null

    /**
     * Holds the last state passed to setState; only this class can change it.
     */
    var state: State = State.NEED_DOWNLOAD
        private set

    init {
        orientation = VERTICAL
        addView(label, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(progressBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // Hidden from the start, matching the NEED_DOWNLOAD default until the first setState call.
        progressBar.visibility = View.GONE
    }

    /**
     * The label is not redrawn here, so a provider set after setState takes effect only on the
     * next setState call.
     */
    fun setStringProvider(provider: StringProvider) {
        stringProvider = provider
    }

    /**
     * Shows [state]; [progress] (0..100) fills the bar while downloading or paused, [size] is the
     * material's size in bytes. Without a string provider the label stays empty.
     */
    fun setState(state: State, progress: Int = 0, size: Long = 0) {
        this.state = state
        // Only NEED_DOWNLOAD, DOWNLOADING and DOWNLOADED pass size on to the provider; the other
        // states ignore it.
        val strings = stringProvider
        label.text = when (state) {
            State.NEED_DOWNLOAD -> strings?.getDownloadAvailable(size)
            State.IN_QUEUE -> strings?.getInQueueString()
            State.DOWNLOADING -> strings?.getDownloadingString(size)
            State.PAUSED -> strings?.getPausedString()
            State.DOWNLOADED -> strings?.getDownloadedString(size)
            State.UPDATE -> strings?.getUpdateString()
            State.ERROR -> strings?.getErrorString()
            State.ERROR_NO_SPACE -> strings?.getNoSpaceErrorString()
        }
        // PAUSED keeps the bar showing so the user still sees how far the download got.
        val showProgress = state == State.DOWNLOADING || state == State.PAUSED
        progressBar.visibility = if (showProgress) View.VISIBLE else View.GONE
        // Progress is set even while the bar is hidden. For example, setState(DOWNLOADING, 40,
        // 1048576) shows the downloading text for 1048576 bytes and a bar filled to 40 of 100.
        progressBar.progress = progress
    }
}
