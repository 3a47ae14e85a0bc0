/*
 * Opens program 2 of the learning module and drives the offline-download facade on its package. It
 * downloads the package, checks the status, loaded state and quality, and checks that only the
 * most recently registered progress listener hears about it. It also checks loaded state across a
 * list of downloadables, then removes the package.
 */
package com.elberex.learningprograms

import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.core.services.ListDownloadable
import com.elberex.downloadable.Downloadable
import com.elberex.downloadable.DownloadStatus
import com.elberex.downloadable.ProgressListener
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.tasks.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** L19: the offline-download facade downloads a program's package, tells its one listener, and deletes it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class LearnProgramContextInteractorServiceTest {

    @Test
    fun downloadsAProgramAndDeletesIt() {
        openLearningModule("elberex://app/learning_items/102/program/2")
        val service = BaseApp.getApplication().assembly.getInstance(LearnProgramContextInteractorService::class.java)
        // single() requires exactly one program with id 2, and !! requires it to have a
        // downloadable package.
        val program = BaseApp.getApplication().assembly.getInstance(LearningProgramsCompoundProvider::class.java)
            .getLearningProgramsByIds(2).single().downloadable!!
        val events = mutableListOf<String>()
        val replaced = mutableListOf<String>()
        // Two listeners are registered; the assertions below expect only the second to be told, so
        // a registration replaces the previous listener.
        service.registerDownloadProgressListener(recording(replaced))
        service.registerDownloadProgressListener(recording(events))

        service.downloadImmediately(program)
        // Five idle rounds give the download time to finish and report before its status is read.
        repeat(5) { idle() }
        assertEquals(DownloadStatus.DOWNLOADED, service.getDownloadStatus(program))
        assertTrue(service.isLoaded(program))
        assertEquals("sd", service.getDownloadedQuality(program))
        assertTrue("the registered listener is told: $events", "complete" in events)
        assertTrue("the one registered before it is not", replaced.isEmpty())
        // several files count as loaded only when each is
        assertFalse(service.isLoaded(ListDownloadable(listOf(program, com.elberex.commonresources.data.api.Image("http://127.0.0.1:1/x.png")))))
        assertTrue(service.isLoaded(ListDownloadable(listOf(program))))

        service.removeLearningProgram(program)
        idle()
        assertFalse(service.isLoaded(program))
    }

    /**
     * Appends one word per callback to the given list; queuing is ignored, so only start,
     * progress, completion, stop, removal and errors show up.
     */
    private fun recording(into: MutableList<String>) = object : ProgressListener {
        override fun onQueued(downloadable: Downloadable) = Unit
        override fun onStart(downloadable: Downloadable) { into += "start" }
        override fun onComplete(downloadable: Downloadable) { into += "complete" }
        override fun onStop(downloadable: Downloadable) { into += "stop" }
        override fun onProgress(downloadable: Downloadable, progress: Int) { into += "progress" }
        override fun onRemove(downloadable: Downloadable) { into += "remove" }
        override fun onError(downloadable: Downloadable, throwable: Throwable?) { into += "error" }
    }
}
