package com.elberex.learningprograms.screens.longread2

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.elberex.learning_programs.R
import com.elberex.TestApp
import com.elberex.common_api.data.model.FileModel
import com.elberex.core.app.BaseApp
import com.elberex.core.services.WebViewAssetLoaderProvider
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.data.model.LongReadPageModel
import com.elberex.learningprograms.dialogs.LongReadContentDialog
import com.elberex.learningprograms.learningRouter
import com.elberex.learningprograms.openLearningModule
import com.elberex.learningprograms.screens.details.LearningProgramDetailsScreen
import com.elberex.learningprograms.tap
import com.elberex.tasks.currentScreen
import com.elberex.tasks.idle
import com.elberex.tasks.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** L13: reading a longread page by page; how far each page is read is stored with the time spent. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class LongReadScreenTest {

    @Test
    fun readsThePagesOneByOne() {
        val modules = openLearningModule("elberex://app/learning_items/102/program/2")
        modules.learningRouter.startLongreadScreen(122, "Product story", "online")
        repeat(3) { idle() }
        val screen = modules.currentScreen as LongReadScreen
        assertTrue(texts(screen.root).contains("Where it began"))
        // the short page is read to its end at once: its "next" is enabled
        tap(screen.root, "Next page")
        assertTrue(texts(screen.root).contains("What it does today"))
        // the second page is read once scrolled to its end
        val pages = screen.root.findViewById<RecyclerView>(R.id.pages)
        val page = pages.findViewHolderForAdapterPosition(1)!!.itemView
        page.findViewById<RecyclerView>(R.id.content).let { it.smoothScrollToPosition(it.adapter!!.itemCount - 1) }
        idle()
        assertTrue(page.findViewById<View>(R.id.button).isEnabled)
        tap(screen.root, "Finish")
        repeat(3) { idle() }
        assertTrue(modules.currentScreen is LearningProgramDetailsScreen)
        // the pages fetched for this reading are gone with it
        assertEquals(emptyList<String>(), WebViewAssetLoaderProvider.folder(BaseApp.getApplication()).list()!!.toList())

        // stored on a background thread once the reader closes
        val provider = BaseApp.getApplication().assembly.getInstance(LearningProgramsCompoundProvider::class.java)
        var stored = provider.getStatistic(122)
        repeat(10) { if (stored == null) stored = idle().let { provider.getStatistic(122) } }
        val statistic = stored!!
        assertEquals(100, statistic.percent)
        assertEquals("completed", statistic.status)
    }

    /** The contents open a page when skipping is allowed, or it is the current or first one, or the page before it is read. */
    @Test
    fun contentsLockThePagesAfterAnUnreadOne() {
        val context = openLearningModule().currentScreen!!.view.context
        fun page(order: Int, progress: Float) =
            LongReadPageModel("p$order", "Page $order", order, LongReadPageModel.Type.Markdown, FileModel("", 0), emptyList(), progress, null)
        val pages = listOf(page(0, 1f), page(1, 0.5f), page(2, 0f))
        fun available(canSkip: Boolean): List<Boolean> {
            val dialog = LongReadContentDialog("Story", pages, canSkip, 0) {}.create(context)
            dialog.show()
            idle()
            val list = dialog.findViewById<androidx.recyclerview.widget.RecyclerView>(com.elberex.learning_programs.R.id.list)
            val titles = (0 until list.childCount).map { list.getChildAt(it).findViewById<android.widget.TextView>(com.elberex.learning_programs.R.id.title) }
            assertEquals("50%", dialog.findViewById<android.widget.TextView>(com.elberex.learning_programs.R.id.percent).text.toString())
            dialog.dismiss()
            return titles.map { it.isEnabled }
        }
        assertEquals(listOf(true, true, false), available(false))
        assertEquals(listOf(true, true, true), available(true))
    }

    /** Only the page's image tags get the tap hook; the same letters elsewhere stay as they are. */
    @Test
    fun onlyThePagesImagesGetTheTapHook() {
        val parent = android.widget.FrameLayout(openLearningModule().currentScreen!!.view.context)
        val page = LongReadPageModel("p0", "Tools", 0, LongReadPageModel.Type.Html, FileModel("", 0), emptyList(), 0f, null)
        page.content = "<p>Saved on imgur</p><img src=\"https://cdn/imgs/a.png\">"
        val adapter = LongReadPagesAdapter(BaseApp.getApplication().assembly.getInstance(WebViewAssetLoaderProvider::class.java)) { _, _, _ -> }
        adapter.setItems(listOf(page))
        val holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0)) as LongReadPagesAdapter.LongReadPageHolder
        adapter.onBindViewHolder(holder, 0)
        val html = org.robolectric.Shadows.shadowOf(holder.content).lastLoadDataWithBaseURL.data
        assertTrue(html, html.contains("<p>Saved on imgur</p><img onClick={elberexImagePreview.onImageClick(this.src);} src=\"https://cdn/imgs/a.png\">"))
    }
}
