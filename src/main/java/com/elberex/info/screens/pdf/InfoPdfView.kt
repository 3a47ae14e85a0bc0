/*
 * Hosts the PDF viewer of the fragment_pdf layout; the presenter hands it a loaded file to render
 * and asks it to show the error notice. Its menu shows share only when the presenter allows it,
 * and it always hides the download item.
 */
package com.elberex.info.screens.pdf

import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.elberex.core.R
import com.elberex.core.services.Notifier
import com.elberex.screens.android.screen.base.AndroidView
import com.github.barteksc.pdfviewer.PDFView
import java.io.File

/** The PDF view of an info material, titled as the material, with the share action when sharing is allowed. */
class InfoPdfView : AndroidView<InfoPdfPresenter>() {
    /**
     * Null until bindView finds it; while it is null the safe calls make showPdf do nothing.
     */
    private var pdfView: PDFView? = null

    override fun getLayoutId(): Int = R.layout.fragment_pdf

    override fun bindView(view: View?) {
        pdfView = view?.findViewById(R.id.pdf_view)
    }

    override fun getMenuResourceId(): Int = R.menu.menu_share

    override fun prepareMenu(menu: Menu?) {
        // isShareAllowed is read again each time the menu is prepared.
        menu?.findItem(R.id.action_share)?.isVisible = presenter.isShareAllowed
        menu?.findItem(R.id.action_download)?.isVisible = false
    }

    override fun onMenuItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId != R.id.action_share) return false
        presenter.onShareClick()
        return true
    }

    /**
     * Falls back to the generic PDF title when the material has none.
     */
    override fun getTitle(): String? = presenter.arguments?.title ?: context.getString(R.string.common_pdf_title)

    fun showPdf(file: File) {
        // Pages scroll vertically with spacing 8 between them, and a rendering error sends the
        // presenter into its failure path, which closes the screen.
        pdfView?.fromFile(file)?.enableSwipe(true)?.swipeHorizontal(false)?.spacing(8)
            ?.onError { presenter.onPdfError() }?.load()
    }

    fun showErrorToast() {
        Notifier.notify(root, R.string.common_info_doc_downld_error_alert_text, Notifier.Length.LONG)
    }
}
