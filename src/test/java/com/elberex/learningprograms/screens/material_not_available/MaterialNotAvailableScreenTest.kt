/*
 * Runs one flow under Robolectric. It opens a program's page through the module's deep-link entry
 * and taps a material by its visible title. It then checks that the not-available screen has
 * replaced the details and that its views carry both update texts.
 */
package com.elberex.learningprograms.screens.material_not_available

import com.elberex.TestApp
import com.elberex.learningprograms.openLearningModule
import com.elberex.learningprograms.screens.details.LearningProgramDetailsScreen
import com.elberex.learningprograms.tap
import com.elberex.tasks.currentScreen
import com.elberex.tasks.texts
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** L15: a material this version can't open opens the sheet, which offers the app's update the server has. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class MaterialNotAvailableScreenTest {

    @Test
    fun anUnknownMaterialOffersTheUpdate() {
        val modules = openLearningModule("elberex://app/learning_items/102/program/1")
        tap((modules.currentScreen as LearningProgramDetailsScreen).view.root, "Office tour")
        // This cast throws if the tap led anywhere else, so it also asserts where navigation went.
        val screen = modules.currentScreen as MaterialNotAvailableScreen
        assertTrue(texts(screen.view.root).containsAll(listOf("Update the app", "Update")))
    }
}
