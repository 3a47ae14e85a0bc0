/*
 * Shows a certificate image with a toolbar for closing, sharing and picking among the entries of
 * one certificate. onCreate starts two collectors on the lifecycle scope and then asks the view
 * model to load by entity type and id. A successful load selects the first entry, requests its
 * image and installs the menu handler, while the image collector switches between the PhotoView
 * and the empty view. A local certificateId, written by both collectors and read by the menu
 * actions, tracks which entry is shown. showCertificateSelectMenu feeds a new choice back through
 * requestCertificateById.
 */
package com.elberex.core.screens.certificates.certificate

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.R
import com.elberex.core.data.Certificate
import com.elberex.core.lazyInject
import com.elberex.core.dp
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.getLifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.gone
import com.elberex.core.screens.certificates.CertificateContextInteractorService
import com.elberex.core.screens.certificates.certificate.viewmodel.CertificateViewModel
import com.elberex.core.screens.screen_interfaces.ContentScreen
import com.elberex.core.services.analytics.CoreAnalyticService
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.tint
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.visible
import com.github.chrisbanes.photoview.PhotoView
import java.io.File
import kotlinx.coroutines.launch

class CertificateScreen : ElberexScreen(), ContentScreen {
    private val viewModel by viewModels<CertificateViewModel>()
    private val timeHandler by lazyInject<ElberexTimeHandler>()
    private val certificateContextInteractor by lazyInject<CertificateContextInteractorService>()
    private val analyticTracker by lazyInject<CoreAnalyticService>()


    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(R.layout.screen_certificate_detail, container, false)
    }

    override fun onCreate() {
        super.onCreate()
        // Id of the entry currently shown; whichever flow emitted last decides what share and the
        // check mark refer to.
        var certificateId: Int? = null
        // Throws ClassCastException if the screen was opened with arguments of another type.
        val args = arguments as CertificateArguments
        val image = root.findViewById<PhotoView>(R.id.image)
        val empty = root.findViewById<View>(R.id.empty)
        val toolbar = root.findViewById<ElberexToolbar>(R.id.toolbar)
        toolbar.title = context.resources.getString(R.string.info_certs_view_cert_screen_title_text)
        toolbar.setNavigationIcon(R.drawable.ic_close)
        toolbar.setNavigationOnClickListener {
            navigate(Navigation.Back())
        }

        getLifeCycleScope().launch {
            viewModel.certificateFlow.collect { result ->
                when (result) {
                    is CertificateViewModel.Result.Loading -> {}
                    is CertificateViewModel.Result.Success -> {
                        // first() throws NoSuchElementException on an empty certificateList;
                        // otherwise the first entry is shown by default.
                        certificateId = result.certificate.certificateList.first().id
                        certificateId?.let { viewModel.requestCertificateById(it) }
                        toolbar.inflateMenu(R.menu.info_certificate_detail_menu)
                        // The listener captures this emission's result, so share and select work
                        // on the certificate list from the latest Success.
                        toolbar.setOnMenuItemClickListener { item ->
                            return@setOnMenuItemClickListener when (item.itemId) {
                                R.id.action_share -> {
                                    // If the current id is not in the list, nothing is shared and
                                    // no analytics event is sent.
                                    certificateId?.let { id ->
                                        result.certificate.certificateList
                                            .find { it.id == id }?.let {
                                                analyticTracker.sendCertificateShareEvent()
                                                // Any Throwable from sharing is reported with the
                                                // same no-network message used for load failures.
                                                try {
                                                    certificateContextInteractor.shareCertificate(it.url)
                                                } catch (e: Throwable) {
                                                    showMessage(CommonMessage.NoNetworkError())
                                                }
                                            }
                                    }
                                    true
                                }
                                R.id.action_select_certificate -> {
                                    showCertificateSelectMenu(
                                            result.certificate,
                                            certificateId ?: 0
                                    )
                                    true
                                }
                                else -> false
                            }
                        }
                    }
                    is CertificateViewModel.Result.Error -> {
                        showMessage(CommonMessage.NoNetworkError())
                    }
                }

            }
        }
        // Both outcomes store the id, so an entry whose image failed still becomes the current one
        // for share and the selection check mark.
        getLifeCycleScope().launch {
            viewModel.certificateImageFlow.collect { result ->
                when (result) {
                    is CertificateViewModel.ImageResult.Error -> {
                        showMessage(CommonMessage.NoNetworkError())
                        image.gone()
                        empty.visible()
                        certificateId = result.certificateId
                    }
                    is CertificateViewModel.ImageResult.Success -> {
                        image.setImageURI(Uri.fromFile(File(result.file)))
                        image.visible()
                        empty.gone()
                        certificateId = result.certificateId
                    }
                }
            }
        }
        // Loading starts only after both collectors have been launched.
        viewModel.request(args.entityType, args.id)
    }

    /**
     * Builds a focusable popup with one row per entry, titled by its date with a four-digit year
     * and checked when its id equals selectedCertId. Tapping a row closes the popup and requests
     * that entry's image, whose result then updates certificateId through the image collector.
     */
    private fun showCertificateSelectMenu(certificate: Certificate, selectedCertId: Int) {
        val toolbar = root.findViewById<ElberexToolbar>(R.id.toolbar)
        val icon = toolbar.menu.findItem(R.id.action_select_certificate).icon
        // The select icon stays tinted active while the popup is open; the dismiss listener
        // restores the normal tint.
        icon?.tint(context, R.color.navBarElementActive)
        val inflater = LayoutInflater.from(context)
        val menu = inflater.inflate(R.layout.popup_menu_checkable, null)
        val selectMenu = PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        val itemsList = menu.findViewById<ViewGroup>(R.id.item_container)

        certificate.certificateList.forEach { cert ->
            val title = timeHandler.getDateWithYYYY(cert.date)
            val view = inflater.inflate(R.layout.item_menu_checkable, itemsList, false)
            view.findViewById<TextView>(R.id.item_title).text = title
            view.findViewById<View>(R.id.check_image).visibility = if (selectedCertId == cert.id) View.VISIBLE else View.GONE
            view.setOnClickListener {
                selectMenu.dismiss()
                viewModel.requestCertificateById(cert.id)
            }
            itemsList.addView(view)
        }

        // Worked offset for the drop-down below: a 1080 px toolbar, 56 dp = 168 px at 3x density
        // and a 300 px row width give x = 1080 - 168 - 300 = 612. The row lookup needs at least
        // one added row, or findViewById returns null.
        selectMenu.elevation = dp(context, 20).toFloat()
        // Aligns the popup's right edge with the toolbar's action area
        selectMenu.showAsDropDown(toolbar, toolbar.width - dp(context, 56) - itemsList.findViewById<View>(R.id.item).layoutParams.width, 0, 0)
        // Runs on every dismissal, whether from a row tap or from closing the popup any other way.
        selectMenu.setOnDismissListener { icon?.tint(context, R.color.navBarElement) }
    }
}
