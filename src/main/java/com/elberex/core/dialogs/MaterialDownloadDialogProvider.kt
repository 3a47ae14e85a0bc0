/*
 * Builds each download-related bottom sheet from a list of row functions. Every show method picks
 * its row classes and passes them to one shared helper. The helper wraps each row in
 * ComponentData, fills a CommonDialogAdapter and shows a rounded BottomSheetDialog. A click on any
 * row first dismisses the sheet and then passes the row's data on, so each sheet takes at most one
 * click. Ordinary sheets report the clicked row to the presenter. The quality sheet instead maps
 * the clicked position to a quality and calls back with its index and readable size.
 */
package com.elberex.core.dialogs

import android.content.Context
import android.os.StatFs
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.R
import com.elberex.core.data.AdapterPositionComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.providers.StringProvider
import com.elberex.core.services.QualityDownloadable
import com.elberex.core.utils.FileSizeUtils
import com.elberex.downloadable.Downloadable
import com.elberex.screens.android.di.AppContext
import com.google.android.material.bottomsheet.BottomSheetDialog
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The bottom sheets about downloading a material: a title row and button rows. A button tells the
 * screen's [OnComponentClickListener] (the presenter) which one it was by its TypeStringComponent
 * ("continue", "pause", "delete", "download_first", "to_storage", "try_again", "support"...).
 */
@Singleton
class MaterialDownloadDialogProvider @Inject constructor(@AppContext private val context: Context) {

    /** Gives the size units the sizes on the sheets are written in. */
    val stringProvider: StringProvider by lazy { StringProvider(context) }

    /** Free bytes where downloads are kept, less [reservedSize] (taken by the downloads queued before). */
    private fun freeSpace(reservedSize: Long): Long = StatFs(context.filesDir.path).availableBytes - reservedSize

    /**
     * Title row with the material name, then pause and remove buttons.
     */
    fun showMaterialInDownloadingDialog(root: View, materialTitle: String, presenter: OnComponentClickListener) = show(
        root, presenter,
        MaterialInDownloadingDialogHeader(materialTitle, root.context),
        MaterialInDownloadingDialogPauseButton(root.context),
        MaterialInDownloadingDialogRemoveButton(root.context)
    )

    /**
     * Same as the downloading sheet, with resume in place of pause.
     */
    fun showMaterialOnPauseDialog(root: View, materialTitle: String, presenter: OnComponentClickListener) = show(
        root, presenter,
        MaterialOnPauseDialogHeader(materialTitle, root.context),
        MaterialOnPauseDialogResumeButton(root.context),
        MaterialOnPauseDialogRemoveButton(root.context)
    )

    /**
     * Two rows only: a header and a remove button.
     */
    fun showMaterialNeedUpdateDialog(root: View, presenter: OnComponentClickListener) = show(
        root, presenter,
        MaterialNeedUpdateDialogHeader(root.context),
        MaterialNeedUpdateDialogRemoveButton(root.context)
    )

    fun showNotEnoughSpaceDialog(root: View, presenter: OnComponentClickListener) = show(
        root, presenter,
        NotEnoughSpaceDialogHeader(root.context),
        NotEnoughSpaceDialogStorageButton(root.context),
        NotEnoughSpaceDialogDownloadsButton(root.context)
    )

    /** No room left while the material was downloading. */
    fun showNotEnoughSpaceInDownloadingDialog(root: View, presenter: OnComponentClickListener) = show(
        root, presenter,
        NotEnoughSpaceInDownloadingDialogHeader(root.context),
        NotEnoughSpaceInDownloadingDialogStorageButton(root.context),
        NotEnoughSpaceInDownloadingDialogRemoveData(root.context)
    )

    /**
     * The same delete button class serves the delete-all sheet; both get downloadable and this
     * provider.
     */
    fun showDeleteMaterialDialog(root: View, title: String, downloadable: Downloadable, presenter: OnComponentClickListener) = show(
        root, presenter,
        DeleteMaterialDialogTitle(root.context, title),
        DeleteMaterialDialogDeleteButton(root.context, downloadable, this)
    )

    /** Deleting every downloaded material; [downloadable] is their whole size. */
    fun showDeleteAllMaterialsDialog(root: View, downloadable: Downloadable, presenter: OnComponentClickListener) = show(
        root, presenter,
        DeleteAllMaterialsDialogTitle(root.context),
        DeleteMaterialDialogDeleteButton(root.context, downloadable, this)
    )

    /** Deleting the images a test keeps on the device ([downloadable]). */
    fun showDeleteTestsImagesDialog(root: View, downloadable: Downloadable, presenter: OnComponentClickListener) = show(
        root, presenter,
        DeleteTestsImagesDialogText(root.context),
        DeleteTestsImagesDialogDeleteButton(root.context, downloadable, this)
    )

    /**
     * materialTitle may be null here, and it goes to the title row unchanged.
     */
    fun showOnDownloadInQueueDialog(root: View, materialTitle: String?, presenter: OnComponentClickListener) = show(
        root, presenter,
        OnDownloadQueueDialogTitleData(materialTitle, root.context),
        OnDownloadQueueDialogDownloadFirstData(root.context),
        OnDownloadQueueDialogRemoveData(root.context)
    )

    /**
     * Four rows in this order: title, try again, support, remove.
     */
    fun showProblemsWithDownloadDialog(root: View, presenter: OnComponentClickListener) = show(
        root, presenter,
        ProblemsWithDownloadDialogTitleData(root.context),
        ProblemsWithDownloadDialogTryAgainData(root.context),
        ProblemsWithDownloadDialogSupportData(root.context),
        ProblemsWithDownloadDialogRemoveData(root.context)
    )

    /** [downloadable] is about to download over mobile data. */
    fun showCellularDownloadingDialog(root: View, downloadable: Downloadable, presenter: OnComponentClickListener) = show(
        root, presenter,
        CellularDownloadingDialogTitle(root.context, downloadable, this),
        CellularDownloadingDialogDownloadViaCellular(root.context),
        CellularDownloadingDialogGoToSettings(root.context),
        CellularDownloadingDialogRemoveFromDownloads(root.context)
    )

    /**
     * Free space is measured once, when the sheet opens: 500 MB available less 200 MB reserved
     * gives 300 MB to the text row.
     */
    fun showDownloadDialog(
        root: View,
        downloadable: QualityDownloadable,
        presenter: OnComponentClickListener,
        reservedSize: Long,
        isContainsUploading: Boolean
    ) = show(
        root, presenter,
        DownloadDialogText(root.context, isContainsUploading, freeSpace(reservedSize), this),
        DownloadDialogContinueButton(root.context),
        DownloadDialogCancelButton(root.context)
    )

    /**
     * One row per quality of [downloadable]; a quality that does not fit in the free space is
     * locked. The choice goes to [function]: the quality's index in `qualities` and its size text.
     * [presenter] is not told anything by this sheet.
     */
    fun showQualityDialog(
        root: View,
        downloadable: QualityDownloadable,
        presenter: OnComponentClickListener,
        function: (quality: Int, size: String) -> Unit,
        reservedSize: Long,
        isContainsUploading: Boolean
    ) {
        // Measured once and shared by the title and all quality rows, so every row judges fit
        // against the same number.
        val freeSpace = freeSpace(reservedSize)
        // The title goes first, so the quality rows sit at positions 1 to n in the order of
        // downloadable.qualities.
        val rows = listOf(QualityDialogTitleData(root.context, isContainsUploading, freeSpace, this)) +
            downloadable.qualities.map { QualityDialogQualityData(it, root.context, downloadable, this, freeSpace) }
        // By the time this handler runs the sheet is already dismissed, and presenter is not
        // called.
        showRows(root, rows) { item ->
            // Rows are the title, then the qualities in order.
            val index = (item[AdapterPositionComponent::class.java]?.position ?: return@showRows) - 1
            // getOrNull turns -1, or any index past the end, into null, so such a click does
            // nothing.
            val quality = downloadable.qualities.getOrNull(index) ?: return@showRows
            // The size is formatted with stringProvider's unit names, so function gets display
            // text, not bytes.
            function(index, FileSizeUtils.readableFileSizeAdvertised(downloadable.getSize(quality), stringProvider.sizeUnitList))
        }
    }

    /**
     * The presenter gets the clicked row's data with no action argument; the row itself says which
     * button it was.
     */
    private fun show(root: View, presenter: OnComponentClickListener, vararg rows: (ComponentData) -> Unit) {
        showRows(root, rows.toList()) { presenter.onComponentClick(it) }
    }

    /**
     * Builds a new dialog and adapter on every call, so nothing is kept between sheets.
     */
    private fun showRows(root: View, rows: List<(ComponentData) -> Unit>, onClick: (ComponentData) -> Unit) {
        val dialog = BottomSheetDialog(root.context, R.style.BottomSheetDialogRound)
        // root serves as parent only for layout params, since attach is false; a root that is not
        // a ViewGroup gives no parent.
        val content = LayoutInflater.from(root.context).inflate(R.layout.dialog_quality_chooser, root as? ViewGroup, false)
        val adapter = CommonDialogAdapter(object : OnComponentClickListener {
            override fun onComponentClick(item: ComponentData, argument: String?) {
                // Dismissing comes first, so the sheet closes even if onClick opens another sheet
                // or throws.
                dialog.dismiss()
                onClick(item)
            }
        })
        content.findViewById<RecyclerView>(R.id.list).adapter = adapter
        // One ComponentData per row function, in the given order, which fixes the positions
        // showQualityDialog relies on.
        adapter.setItems(rows.map { ComponentData(it) })
        dialog.setContentView(content)
        dialog.show()
    }
}
