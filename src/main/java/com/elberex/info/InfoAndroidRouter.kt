/*
 * Opens the info module's screens on its router. start always sets the materials root first and
 * then, from a deeplink, pushes a category or material screen on top. The other methods push the
 * details or PDF screens, or hand a file or link on to the system.
 */
package com.elberex.info

import android.content.Intent
import androidx.core.content.FileProvider
import com.elberex.core.app.BaseApp
import com.elberex.core.data.api.PdfSettingsBean
import com.elberex.core.parser.Deeplink
import com.elberex.core.screens.BaseRouter
import com.elberex.common_utils.navigation.Navigation
import com.elberex.info.screens.details.InfoMaterialDetailsScreen
import com.elberex.info.screens.materials.MaterialsArguments
import com.elberex.info.screens.materials.MaterialsScreen
import com.elberex.info.screens.pdf.InfoPdfArguments
import com.elberex.info.screens.pdf.InfoPdfScreen
import com.elberex.router.Router
import com.elberex.screens.Screen
import java.io.File
import javax.inject.Inject

/**
 * The info module (type "infos"): the catalogue's categories first. Its links (after the module
 * id): "category/{id}" opens a category, "{materialId}" or "{parentId}/{materialId}" a material.
 */
class InfoAndroidRouter @Inject constructor(router: Router<Screen<*, *, *, *, *>>) : BaseRouter(router) {

    override fun start(deeplink: Deeplink?) {
        setRoot(MaterialsScreen::class.java, MaterialsArguments())
        // Each read of nextSegmentOrNull yields the following segment; without a deeplink or
        // segments, only the root is shown.
        val first = deeplink?.nextSegmentOrNull ?: return
        if (first == "category") {
            deeplink.nextSegmentOrNull?.toIntOrNull()?.let(::startCategoryScreen)
        } else {
            // Example: segments "3/12" give material 12 (the parent 3 is skipped), a lone "12"
            // gives material 12, and a non-number opens nothing beyond the root.
            val materialId = deeplink.nextSegmentOrNull?.toIntOrNull() ?: first.toIntOrNull() ?: return
            startMaterialScreen(materialId)
        }
    }

    fun startCategoryScreen(categoryId: Int) {
        forward(MaterialsScreen::class.java, MaterialsArguments(categoryId))
    }

    fun startMaterialScreen(materialId: Int) {
        forward(InfoMaterialDetailsScreen::class.java, MaterialsArguments(materialId = materialId))
    }

    /** Shows the PDF at [url]; [onOpened] runs once it is shown. */
    fun startPdfScreen(title: String?, url: String, settings: PdfSettingsBean?, onOpened: () -> Unit) {
        forward(InfoPdfScreen::class.java, InfoPdfArguments(title, url, settings, onOpened))
    }

    /** Opens a downloaded [file] in another app. */
    fun openFile(file: File) {
        val context = BaseApp.getApplication()
        // The authority is the package name plus ".provider"; it must match a FileProvider
        // declared for the app, or getUriForFile fails.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.provider", file)
        // The read grant lets the receiving app open the content URI. NEW_TASK is needed because
        // the activity is started from the application context rather than from an activity.
        context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun openLink(url: String) {
        navigate(Navigation.Url(url))
    }
}
