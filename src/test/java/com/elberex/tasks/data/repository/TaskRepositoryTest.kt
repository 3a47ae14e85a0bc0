/*
 * Checks the task repository against the test app's stub server after logIn. It covers reading one
 * task with its fields and completion, paging the task list, reading offline once the server is
 * stopped, and the field ids the server refuses on a send. Opening a task stores it on the device,
 * and the offline reads come from that copy.
 */
package com.elberex.tasks.data.repository

import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.logIn
import com.elberex.tasks.data.model.FieldModel
import com.elberex.tasks.data.model.TaskModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** T4: tasks from the server, kept on the device once opened and shown from there offline. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class TaskRepositoryTest {
    private lateinit var repository: TaskRepository

    @Before
    fun setUp() {
        logIn()
        repository = BaseApp.getApplication().assembly.getInstance(TaskRepository::class.java)
    }

    @Test
    fun readsATaskAndKeepsItForOfflineUse() = runBlocking {
        val task = repository.getTask(81)
        // The fields keep the server's order, 811 to 814.
        assertEquals(listOf(811, 812, 813, 814), task.fields.map { it.id })
        assertTrue(task.fields.first { it.id == 813 }.type is FieldModel.Type.Chooser)
        assertTrue(task.completion is TaskModel.Completion.Check)
        // A set offline value shows that task 81 is now kept on the device.
        assertNotNull(task.offline)

        (BaseApp.getApplication() as TestApp).server.stop()
        // With the server stopped, the same task still comes from the device.
        assertEquals("Shelf check", repository.getTask(81).name)
        // offline, the list is the stored tasks, with the error
        val page = repository.getPageFlow(emptyList()).first().page
        // Only the opened task 81 was stored, so the offline page holds it alone, with its error
        // set.
        assertEquals(listOf(81), page.items.map { it.id })
        assertNotNull(page.error)
    }

    @Test
    fun pagesTheTasksAndMarksTheLimitReached() = runBlocking {
        val page = repository.getPageFlow(emptyList()).first().page
        assertEquals(listOf(81, 82), page.items.map { it.id })
        // A null next means there is no further page: the two tasks are all there is.
        assertNull(page.next)
        // Tasks seen only in the list are not stored, so none of them carries offline data.
        assertTrue(page.items.all { it.offline == null })
    }

    @Test
    fun reportsTheFieldsTheServerRefuses() = runBlocking {
        val error = runCatching {
            // Only field 812 is sent, with a value the server refuses.
            repository.sendAnswer(81, null, listOf(com.elberex.tasks.data.model.TaskAnswerModel.Field.Input.Text(812, "nope")), null)
        }.exceptionOrNull()
        // errorIds lists 811, which was not sent at all, as well as 812.
        assertEquals(listOf(811, 812), (error as TaskRepository.SendFieldErrorThrowable).errorIds)
    }
}
