/*
 * Renders a downloaded PDF from a local file path, reports load and memory errors, and offers
 * share and download menu actions. The presenter drives it. prepareMenu stores the two menu items
 * and then asks the presenter to set their visibility, and menu taps go back to the presenter. The
 * PDF viewer's load and error callbacks also report to the presenter.
 */
package com.elberex.events.screens.pdf

import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.elberex.core.services.Notifier
import com.elberex.core.string
import com.elberex.core.view.FileDownloadedSnackBar
import com.elberex.events.R
import com.elberex.screens.android.screen.base.AndroidView
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.link.DefaultLinkHandler
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File

class PdfAndroidView : AndroidView<PdfPresenter>() {
    /**
     * Null until bindView finds the view, in which case showPdf does nothing.
     */
    private var pdfView: PDFView? = null
    /**
     * Kept from prepareMenu so the presenter can toggle visibility later; while still null, show
     * and hide have no effect.
     */
    private var shareMenuItem: MenuItem? = null
    private var downloadMenuItem: MenuItem? = null

    override fun getLayoutId(): Int = R.layout.fragment_pdf

    override fun bindView(view: View?) {
        pdfView = view?.findViewById(R.id.pdf_view)
    }

    override fun getTitle(): String {
        return string(context, R.string.common_pdf_title)
    }

    fun showPdf(fileName: String) {
        // Vertical swiping with spacing of 8 between pages; load completion and errors go to the
        // presenter, and links use the library's default handler.
        pdfView?.let {
            it.fromFile(File(fileName))
                    .enableSwipe(true)
                    .swipeHorizontal(false)
                    .onLoad { presenter.onLoad() }
                    .onError { error -> presenter.onPdfError(error) }
                    .spacing(8)
                    .linkHandler(DefaultLinkHandler(pdfView))
                    .load()
        }
    }

    fun showErrorToast() {
        Notifier.notify(root, R.string.common_info_doc_downld_error_alert_text, Notifier.Length.LONG)
    }

    override fun prepareMenu(menu: Menu?) {
        shareMenuItem = menu?.findItem(R.id.action_share)
        downloadMenuItem = menu?.findItem(R.id.action_download)
        // Called only after both items are stored, so the presenter's visibility choice can reach
        // them.
        presenter.onMenuPrepare()
    }

    override fun onMenuItemSelected(item: MenuItem?): Boolean {
        // True only for share or download, false for any other item or a null item.
        return if (item?.itemId == R.id.action_share) {
            presenter.onShareClick()
            true
        } else {
            if (item?.itemId == R.id.action_download) {
                presenter.onDownloadClick()
                true
            } else {
                false
            }
        }
    }

    fun showOutOfMemoryError() {
        // Progress is hidden first, then a dialog is shown whose single OK button only dismisses
        // it.
        fadeOutProgress()
        MaterialAlertDialogBuilder(context)
                .setPositiveButton(android.R.string.ok, null)
                .setMessage(R.string.common_pdf_out_of_memory_alert_text)
                .show()
    }

    override fun getMenuResourceId(): Int {
        // The share and download items looked up in prepareMenu come from this one menu resource.
        return R.menu.menu_share
    }

    fun showShareMenuItem() {
        // Share and download are always shown or hidden together, as the menu methods do not tell
        // them apart.
        shareMenuItem?.isVisible = true
        downloadMenuItem?.isVisible = true
    }

    fun hideShareMenuItem() {
        shareMenuItem?.isVisible = false
        downloadMenuItem?.isVisible = false
    }

    fun showSaveToDirectorySuccessNotification() {
        FileDownloadedSnackBar(root)
    }
}
