/*
 * Tests the bottom-sheet dialogs shown by MaterialDownloadDialogProvider, taken from the
 * application's assembly. Video is a QualityDownloadable with two fixed sizes, and its current
 * quality decides its size. Clicks records the type key of each ComponentData row the provider
 * reports. shownRows finds the latest BottomSheetDialog after idling the looper and lays out its
 * list so rows can be clicked. The quality test builds its reserved-space argument from the real
 * free bytes of the files directory, so whether a quality fits depends only on the 2 000 000-byte
 * margin chosen here.
 */
package com.elberex.core.dialogs

import android.os.Looper
import android.os.StatFs
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.R
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IndicatorComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.TestApp
import com.elberex.core.services.QualityDownloadable
import com.elberex.downloadable.Downloadable
import com.elberex.downloadable.SimpleUrlDownloadable
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** C22: material download dialogs: the chosen button reaches the screen; a quality that does not fit is locked. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class MaterialDownloadDialogProviderTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val root get() = activity.findViewById<FrameLayout>(android.R.id.content)
    /**
     * A getter, so each use asks the assembly again instead of holding one instance for the test
     * object.
     */
    private val provider get() = BaseApp.getApplication().assembly.getInstance(MaterialDownloadDialogProvider::class.java)

    /** A video in HD (3 MB) and SD (1 MB). */
    private class Video(private var current: String = "hd") : QualityDownloadable {
        // Reads the mutable current value, so setQuality also changes size. A null quality leaves
        // it unchanged.
        override val quality get() = current
        override fun setQuality(quality: String?) { quality?.let { current = it } }
        private val sizes = mapOf("hd" to 3_000_000L, "sd" to 1_000_000L)
        override val id = 9
        override val type = "video"
        override val url = "https://example.com/video.mp4"
        // getValue throws for a quality that is not in sizes; only hd and sd are used here.
        override val size get() = sizes.getValue(quality)
        override val qualities = listOf("hd", "sd")
        // Returns a new Video set to the given quality and leaves this one unchanged.
        override fun getForQuality(quality: String): Downloadable = Video(quality)
        override fun getSize(quality: String) = sizes.getValue(quality)
        override fun getQualityContent(quality: String): Downloadable? = SimpleUrlDownloadable(url, sizes.getValue(quality))
    }

    private class Clicks : OnComponentClickListener {
        val keys = mutableListOf<String?>()
        override fun onComponentClick(item: ComponentData, argument: String?) {
            // Records the row's TypeStringComponent type, or null for a row that has none.
            keys += item[TypeStringComponent::class.java]?.type
        }
    }

    private fun shownRows(): RecyclerView {
        shadowOf(Looper.getMainLooper()).idle()
        // Takes the most recently shown dialog, so each test must open the dialog it inspects
        // last.
        val list = (ShadowDialog.getLatestDialog() as BottomSheetDialog).findViewById<RecyclerView>(R.id.list)!!
        list.measure(0, 0)
        // A height of 3000 leaves room for every row to get a view holder.
        list.layout(0, 0, 1000, 3000)
        return list
    }

    @Test
    fun theChosenButtonGoesToTheScreen() {
        val clicks = Clicks()
        provider.showMaterialInDownloadingDialog(root, "Safety video", clicks)
        // Position 2 of the in-downloading dialog is expected to be the row whose type is
        // "delete", forwarded to the listener on click.
        shownRows().findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(listOf("delete"), clicks.keys)
    }

    @Test
    fun aQualityThatDoesNotFitInTheFreeSpaceIsLocked() {
        val free = StatFs(activity.filesDir.path).availableBytes
        val chosen = mutableListOf<Int>()
        // 2 MB left after the reserved downloads: SD fits, HD does not.
        provider.showQualityDialog(root, Video(), Clicks(), { quality, _ -> chosen += quality }, free - 2_000_000, false)
        val list = shownRows()
        val adapter = list.adapter as CommonDialogAdapter
        // Row 0 is the title. Rows 1 and 2 are HD and SD in the order of qualities: 3 000 000
        // bytes does not fit in 2 000 000 and is locked, while 1 000 000 does and is positive.
        assertEquals(listOf("locked", "positive"), (1..2).map { adapter.getItem(it)[IndicatorComponent::class.java]?.status })

        // Clicking the locked HD row reports nothing. Clicking SD reports 1, not its adapter
        // position 2, so chosen holds only 1.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()

        assertEquals(listOf(1), chosen)
    }
}
