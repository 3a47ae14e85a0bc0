/*
 * Shows a SCORM course in a WebView and connects the page's JavaScript to ScormPresenter. bindView
 * sets up the WebView before the base binding runs, then wires the share-link button.
 * registerWebListener exposes WebAppInterface as appInterface. Through it the page reads its
 * starting or updated data, posts progress and reports completion, which reaches the presenter.
 * finishScorm asks the page to finish; the presenter waits for that answer when leaving. The
 * mobile-incompatibility bottom sheet offers the same share-link action as the screen button.
 */
package com.elberex.core.screens.presentation.scorm

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.TextView

import com.elberex.core.R
import com.elberex.core.dp
import com.elberex.core.lazyInject
import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.providers.ScormStatusProvider
import com.elberex.core.screens.presentation.PresentationAndroidView
import com.elberex.core.view.ElberexButtonView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class ScormAndroidView : PresentationAndroidView<ScormAndroidView, ScormPresenter>() {

    private val webView by lazy { root.findViewById<WebView>(R.id.web_layout) }

    private val getLinkBtn by lazy { root.findViewById<TextView>(R.id.get_link_btn) }

    private val isTablet: Boolean by lazyInject(IsTablet::class.java)

    override fun bindView(view: View) {

        // These settings are applied before super.bindView, so they already hold when the base
        // binding runs. File URL access lets the player, unpacked in the cache, open course files
        // given to it by path.
        webView.settings.apply {
            allowUniversalAccessFromFileURLs = true
            allowFileAccessFromFileURLs = true
            allowFileAccess = true
            allowContentAccess = true
            javaScriptEnabled = true
            domStorageEnabled = true
            // Fixed at 100 so the system font size does not rescale course pages.
            textZoom = 100
            setSupportMultipleWindows(true)
        }

        super.bindView(view)

        getLinkBtn.setOnClickListener {
            presenter.onGetLinkClick()
            presenter.sendAnalyticsOnGetLinkClick()
        }
    }

    /**
     * Runs ssla.finish() in the loaded page. The presenter then waits for onFinish or a timeout.
     */
    fun finishScorm() = webView.loadUrl("javascript:ssla.finish()")

    fun registerWebListener(data: String?) {
        // Each call exposes a new WebAppInterface under the name appInterface, with data as its
        // fallback for getMessage.
        webView.addJavascriptInterface(WebAppInterface(data, presenter), "appInterface")
    }

    fun showGetLinkBtn() {
        getLinkBtn.visibility = View.VISIBLE
    }

    fun showMobileIncompatabilityDialog() {
        val dialog = BottomSheetDialog(context, R.style.BottomSheetDialogRound)
        val sheetView = LayoutInflater.from(context).inflate(R.layout.dialog_mobile_incompatable, root as ViewGroup, false)
        val getLinkBtn = sheetView.findViewById<ElberexButtonView>(R.id.get_link_btn)
        getLinkBtn.setOnClickListener {
            presenter.onGetLinkClick()
            presenter.sendAnalyticsOnGetLinkClickInDialog()
            dialog.dismiss()
        }
        dialog.setContentView(sheetView)
        val mBehavior = BottomSheetBehavior.from((sheetView.parent as View))

        // The sheet has its measured height only once it is shown, so the peek height set then
        // opens the whole sheet at once.
        dialog.setOnShowListener { mBehavior.peekHeight = sheetView.height }
        dialog.show()

        // On tablets the dialog is narrowed to a fixed width dimension, converted by dp, instead
        // of spanning the window.
        if (isTablet) {
            dialog.window?.setLayout(
                    root.dp(root.context.resources.getDimension(R.dimen.tablet_small_dialog_width)),
                    ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    /**
     * WebView calls JavascriptInterface methods on its own background thread rather than the main
     * thread, so changedData is written and read there.
     */
    class WebAppInterface(private val data: String?, private val presenter: ScormPresenter) {

        private val scormStatusProvider: ScormStatusProvider = BaseApp.getApplication()
            .assembly.getInstance(ScormStatusProvider::class.java)
        private var changedData: String? = null

        @JavascriptInterface
        fun postMessage(message: String) {
            // Keeps the extracted data field so that later getMessage calls return the latest
            // state.
            changedData = scormStatusProvider.getDataField(message)
            presenter.onScormProgressChanged(message)
        }

        @JavascriptInterface
        fun getMessage(): String {
            // Prefers the last posted data, then the data given at creation, and otherwise an
            // empty JSON object.
            return changedData ?: data ?: "{}"
        }

        @JavascriptInterface
        fun onFinish() {
            presenter.onFinish()
        }
    }
}
