/*
 * Opens the older longread screen for material 122 from program 2's page and reads its first
 * Markdown page. It then pages forward to the second page and checks that Finish returns to the
 * program page.
 */
package com.elberex.learningprograms.screens.longread

import com.elberex.TestApp
import com.elberex.learningprograms.learningRouter
import com.elberex.learningprograms.openLearningModule
import com.elberex.learningprograms.screens.details.LearningProgramDetailsScreen
import com.elberex.learningprograms.screens.longread2.LongReadScreen
import com.elberex.learningprograms.tap
import com.elberex.tasks.currentScreen
import com.elberex.tasks.idle
import com.elberex.tasks.texts
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** L14: the older reader pages through a longread's Markdown pages, each filled in once loaded. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class LongreadViewTest {

    @Test
    fun pagesThroughTheLongread() {
        val modules = openLearningModule("elberex://app/learning_items/102/program/2")
        // The older screen is opened by its class but given the newer screen's Arguments: material
        // 122, its title and the "online" value.
        modules.learningRouter.forward(LongreadScreen::class.java, LongReadScreen.Arguments(122, "Product story", "online"))
        // The pages load after the screen opens; three passes fill in the first one.
        repeat(3) { idle() }
        val screen = modules.currentScreen as LongreadScreen
        val root = screen.view.root
        assertTrue(texts(root).containsAll(listOf("Product story", "Where it began")))
        tap(root, "Next page")
        assertTrue(texts(root).contains("What it does today"))
        tap(root, "Finish")
        assertTrue(modules.currentScreen is LearningProgramDetailsScreen)
    }
}
