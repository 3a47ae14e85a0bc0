package com.elberex.learningprograms.screens.details

import android.os.Environment
import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import org.robolectric.shadows.ShadowStatFs
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsGroupComponent
import com.elberex.core.data.IsLockComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.downloadable.DownloadStatus
import com.elberex.learningprograms.data.db.tables.LearningProgram
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterial
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterialStatistic
import com.elberex.learningprograms.data.db.tables.LearningProgramSection
import com.elberex.learningprograms.data.db.tables.MaterialLight
import com.elberex.learningprograms.openLearningModule
import com.elberex.tasks.currentScreen
import com.elberex.tasks.idle
import com.elberex.tasks.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** L8: a program's page shows it with its materials and downloads it for offline use. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class LearningProgramDetailsScreenTest {

    @Test
    fun showsTheProgramAndDownloadsIt() {
        // the device's storage: 4096-byte blocks, 100 MB free
        val context = BaseApp.getApplication()
        listOf(Environment.getDataDirectory(), context.filesDir).forEach { ShadowStatFs.registerStats(it, 25600, 25600, 25600) }
        val modules = openLearningModule("elberex://app/learning_items/102/program/2")
        val screen = modules.currentScreen as LearningProgramDetailsScreen
        assertTrue(texts(screen.view.root).containsAll(listOf("Product overview", "Product", "Product sheet", "Product story")))

        screen.presenter.onDownloadClick()
        idle()
        screen.presenter.onComponentClick(ComponentData { +TypeStringComponent("continue") })
        repeat(5) { idle() }
        val interactor = screen.interactor
        val downloadable = interactor.getProgram(2)!!.downloadable!!
        assertEquals(DownloadStatus.DOWNLOADED, interactor.getDownloadStatus(downloadable))
    }

    /** Unless skipping is allowed, the materials after a required one that is not passed are locked. */
    @Test
    fun materialsAfterAnUnpassedRequiredOneAreLocked() {
        val modules = openLearningModule("elberex://app/learning_items/102/program/2")
        val presenter = (modules.currentScreen as LearningProgramDetailsScreen).presenter
        fun material(id: Int, status: String?) = LearningProgramMaterial().apply {
            this.id = id
            name = "m$id"
            statistic = status?.let { LearningProgramMaterialStatistic().apply { this.status = it } }
        }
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
        fun locked(rows: List<ComponentData>) =
            rows.filterNot { it.contains(IsGroupComponent) }.filter { it.contains(IsLockComponent) }.map { it[TitleComponent::class.java]?.title }

        assertEquals(listOf("m2", "m3"), locked(presenter.materialRows(program(null, false))))
        assertEquals(emptyList<String>(), locked(presenter.materialRows(program("completed", false))))
        assertEquals(emptyList<String>(), locked(presenter.materialRows(program(null, true))))
    }
}
