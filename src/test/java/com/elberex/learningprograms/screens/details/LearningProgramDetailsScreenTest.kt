/*
 * Drives the program page through its presenter, with Robolectric shadows for storage and network.
 * One case downloads program 2 over mobile data, turns the network off and checks that its PDF
 * opens from a local file, which the video interactor resolves to the same path. Another case
 * picks a quality through the "not available" sheet. The rest build programs in memory to check
 * material locking, open a test's dialog in two states, and write a comment that the page then
 * counts. Each action queues work that finishes only over later looper passes, hence the repeated
 * idle() calls.
 */
package com.elberex.learningprograms.screens.details

import android.content.Context
import android.net.ConnectivityManager
import android.os.Environment
import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import org.robolectric.shadows.ShadowStatFs
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsGroupComponent
import com.elberex.core.data.IsLockComponent
import com.elberex.core.data.ItemComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.screens.pdf.PdfAndroidScreen
import com.elberex.core.screens.pdf.PdfArguments
import com.elberex.downloadable.DownloadStatus
import com.elberex.learningprograms.data.db.tables.LearningProgram
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterial
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterialStatistic
import com.elberex.learningprograms.data.db.tables.LearningProgramSection
import com.elberex.learningprograms.data.db.tables.MaterialLight
import com.elberex.learningprograms.learningRouter
import com.elberex.learningprograms.openLearningModule
import com.elberex.learningprograms.screens.material_not_available.MaterialNotAvailableScreen
import com.elberex.learningprograms.tap
import com.elberex.learningprograms.screens.comments.ProgramCommentsScreen
import com.elberex.learningprograms.screens.video.ProgramVideoInteractor
import com.elberex.tasks.currentScreen
import com.elberex.tasks.idle
import com.elberex.tasks.texts
import android.widget.EditText
import com.elberex.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.io.File
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** L8: a program's page shows it with its materials and downloads it for offline use. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class LearningProgramDetailsScreenTest {

    @Test
    fun showsTheProgramAndDownloadsIt() {
        // the device's storage: 4096-byte blocks, 100 MB free
        val context = BaseApp.getApplication()
        // 25600 blocks of 4096 bytes make 104,857,600 bytes. The same figures are registered for
        // both the data directory and the app's files directory, so a free-space check on either
        // path passes.
        listOf(Environment.getDataDirectory(), context.filesDir).forEach { ShadowStatFs.registerStats(it, 25600, 25600, 25600) }
        val modules = openLearningModule("elberex://app/learning_items/102/program/2")
        val screen = modules.currentScreen as LearningProgramDetailsScreen
        assertTrue(texts(screen.view.root).containsAll(listOf("Product overview", "Product", "Product sheet", "Product story")))

        // The download click is followed by a "continue" component sent straight to the presenter
        // rather than through a view. The mobile-data dialog is checked only after both.
        screen.presenter.onDownloadClick()
        idle()
        screen.presenter.onComponentClick(ComponentData { +TypeStringComponent("continue") })
        idle()
        // the device is on mobile data: the download waits for the user's consent
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Download via mobile data"))
        screen.presenter.onComponentClick(ComponentData { +TypeStringComponent("download_by_cellular") })
        // The download runs through several queued steps, so one idle pass does not reach the
        // downloaded state.
        repeat(5) { idle() }
        val interactor = screen.interactor
        // Both !! lookups throw if program 2 is not stored or has no downloadable record.
        val downloadable = interactor.getProgram(2)!!.downloadable!!
        assertEquals(DownloadStatus.DOWNLOADED, interactor.getDownloadStatus(downloadable))

        // L19: offline, its PDF (and a video the same way) opens from the package unpacked on the device
        shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        // Searches every section's materials for the first one of type "pdf"; first() throws if
        // there is none.
        val pdf = interactor.getProgram(2)!!.sections!!.flatMap { it.materials!! }.first { it.type == "pdf" }
        screen.presenter.onComponentClick(ComponentData { +ItemComponent(pdf) })
        idle()
        val url = (modules.currentScreen as PdfAndroidScreen).arguments<PdfArguments>()!!.url
        // With no active network, the PDF screen must be given a path to a file on disk.
        assertTrue(url, File(url).isFile)
        // Given the program and the material's own url, the video interactor resolves the same
        // local path, so a video would open offline the same way.
        assertEquals(url, ProgramVideoInteractor().getVideoUrl(2, pdf.url!!))
    }

    /** The quality chosen is the one downloaded over mobile data, though the page reloads behind the "not available" sheet. */
    @Test
    fun downloadsTheChosenQuality() {
        listOf(Environment.getDataDirectory(), BaseApp.getApplication().filesDir).forEach { ShadowStatFs.registerStats(it, 25600, 25600, 25600) }
        val modules = openLearningModule("elberex://app/learning_items/102/program/1")
        val screen = modules.currentScreen as LearningProgramDetailsScreen
        screen.presenter.onDownloadClick()
        idle()
        // For program 1 the download click brings up the "not available" screen; its button
        // carries the download on.
        tap((modules.currentScreen as MaterialNotAvailableScreen).view.root, "Download the available materials")
        // The quality dialog labels each option with its size, and the HD choice made here is what
        // the last line reads back.
        tap(ShadowDialog.getLatestDialog().window!!.decorView, "High quality (HD), 3.7 KB")
        tap(ShadowDialog.getLatestDialog().window!!.decorView, "Download via mobile data")
        repeat(5) { idle() }
        // The screen object from before the reload is asked, so the stored quality must not depend
        // on which page instance wrote it.
        assertEquals("hd", screen.interactor.getDownloadedQuality(screen.interactor.getProgram(1)!!.downloadable!!))
    }

    /** Unless skipping is allowed, the materials after a required one that is not passed are locked. */
    @Test
    fun materialsAfterAnUnpassedRequiredOneAreLocked() {
        val modules = openLearningModule("elberex://app/learning_items/102/program/2")
        val presenter = (modules.currentScreen as LearningProgramDetailsScreen).presenter
        // A null status leaves the material with no statistic at all, which is how the first
        // program below leaves material 1 unpassed.
        fun material(id: Int, status: String?) = LearningProgramMaterial().apply {
            this.id = id
            name = "m$id"
            statistic = status?.let { LearningProgramMaterialStatistic().apply { this.status = it } }
        }
        // Section A holds materials 1 and 2 and section B holds material 3. Only material 1's
        // light entry carries true, and the results below show its status is the one that unlocks
        // the rest.
        fun program(firstStatus: String?, allowSkip: Boolean) = LearningProgram().apply {
            allowSkipMaterial = allowSkip
            sections = listOf(
                LearningProgramSection().apply {
                    id = 1; name = "A"; order = 1
                    materialLight = arrayListOf(MaterialLight(1, 1, true), MaterialLight(2, 2, false))
                    materials = listOf(material(1, firstStatus), material(2, null))
                },
                LearningProgramSection().apply {
                    id = 2; name = "B"; order = 2
                    materialLight = arrayListOf(MaterialLight(3, 1, false))
                    materials = listOf(material(3, null))
                })
        }
        // Section header rows carry the group marker and are dropped first, so only material rows
        // are counted. The titles of the rows marked locked are returned.
        fun locked(rows: List<ComponentData>) =
            rows.filterNot { it.contains(IsGroupComponent) }.filter { it.contains(IsLockComponent) }.map { it[TitleComponent::class.java]?.title }

        // With material 1 unpassed and skipping off, m2 after it and m3 in the next section are
        // both locked, so locking carries across sections.
        assertEquals(listOf("m2", "m3"), locked(presenter.materialRows(program(null, false))))
        // With material 1 completed nothing is locked. With skipping allowed, an unpassed material
        // 1 locks nothing either.
        assertEquals(emptyList<String>(), locked(presenter.materialRows(program("completed", false))))
        assertEquals(emptyList<String>(), locked(presenter.materialRows(program(null, true))))
    }

    /** A test shows its pass mark, the attempts left and the last result with its Results button; under review, that it is. */
    @Test
    fun theTestDialogShowsTheTestsSettingsAndStatistic() {
        val modules = openLearningModule("elberex://app/learning_items/102/program/1")
        val screen = modules.currentScreen as LearningProgramDetailsScreen
        assertTrue("a favourite on the server shows marked", screen.interactor.getProgram(1)!!.isFavorite)
        val quiz = LearningProgramMaterial().apply {
            // attemptsCount 3 with attempt 1 used gives "2 attempts left". A percent of 40 against
            // a testBarrier of 60 yields both the result line and the pass-mark line.
            id = 113; type = "test"; name = "Welcome quiz"; attemptsCount = 3; testBarrier = 60
            statistic = LearningProgramMaterialStatistic().apply { status = "in_progress"; percent = 40; attempt = 1 }
        }
        // The quiz is built in memory rather than loaded, so the dialog is drawn from these fields
        // alone.
        screen.presenter.onComponentClick(ComponentData { +ItemComponent(quiz) })
        idle()
        val shown = texts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("Your result: 40%", "From 60% to pass", "Start the test", "Results", "2 attempts left")))

        // Only the status changes. The same object is sent again, and the dialog now shows the
        // checking text instead.
        quiz.statistic!!.status = "checking"
        screen.presenter.onComponentClick(ComponentData { +ItemComponent(quiz) })
        idle()
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Results are being checked"))
    }

    /** The program's comments take a comment (not an empty one), which the page then counts. */
    @Test
    fun writesACommentThatThePageCounts() {
        val modules = openLearningModule("elberex://app/learning_items/102/program/1")
        (modules.currentScreen as LearningProgramDetailsScreen).presenter.onCommentsClick()
        idle()
        val comments = modules.currentScreen as ProgramCommentsScreen
        val root = comments.view.root
        // The first send happens while the input is still empty; the list checked below shows it
        // added nothing.
        root.findViewById<android.view.View>(R.id.send).performClick()
        root.findViewById<EditText>(R.id.comment_input).setText("See you at the kick-off")
        root.findViewById<android.view.View>(R.id.send).performClick()
        idle()
        // Filtering keeps the displayed order: the new comment is first, above the two already
        // there.
        assertEquals(listOf("See you at the kick-off", "The handbook answered all my questions.", "Very useful start."),
            texts(root).filter { it in listOf("See you at the kick-off", "The handbook answered all my questions.", "Very useful start.") })

        modules.learningRouter.back()
        idle()
        // Back on the page, the comment count reads 3, the two existing comments plus the new one.
        assertTrue(texts((modules.currentScreen as LearningProgramDetailsScreen).view.root).contains("3"))
    }
}
