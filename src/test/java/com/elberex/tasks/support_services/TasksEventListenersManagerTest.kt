/*
 * Logs in and fires the core Login event, so the tasks module's support services are in place
 * before each test. Each test then drives one path: the event manager's count of new tasks, a
 * DataDrop event, or a full sync. Each checks the draft repository or the count afterwards. The
 * assembly and the repository are getters and are looked up again on every use, so each test reads
 * the application Robolectric built for it.
 */
package com.elberex.tasks.support_services

import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.core.events.CoreEvents
import com.elberex.core.new_support_services.SupportServicesStore
import com.elberex.core.services.FullSyncService
import com.elberex.logIn
import com.elberex.tasks.TASKS_MODULE_ID
import com.elberex.tasks.data.model.TaskModel
import com.elberex.tasks.data.repository.TaskDraftRepository
import com.elberex.tasks.data.repository.TaskRepository
import com.elberex.tasks.idle
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** T9: the module's support services: its new-tasks count, and clearing its data on a data drop or a sync. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class TasksEventListenersManagerTest {
    private val assembly get() = BaseApp.getApplication().assembly
    private val drafts get() = assembly.getInstance(TaskDraftRepository::class.java)
    /**
     * The one draft source of two tests; its first value, 82, is the task id that
     * getDraftListByTaskId reads back.
     */
    private val task = TaskModel(82, 2, "Weekly report", "", null, null, null, false,
        TaskModel.Completion.Success(null, true), false, false, emptyList(), null)

    @Before
    fun setUp() {
        logIn()
        // Login is fired only after logIn, and idle runs before any test, so the handlers the
        // later steps rely on have already run.
        BaseApp.getApplication().appEventBus.fireEvent(CoreEvents.Login())
        idle()
    }

    @Test
    fun countsTheNewTasksOfTheModule() {
        val manager = assembly.getInstance(SupportServicesStore::class.java).getEventManager(TASKS_MODULE_ID)
        assertTrue(manager is TasksEventListenersManager)
        // The count is recalculated right before it is read, so the expected 2 does not hang on
        // when a listener last ran.
        manager!!.recalculateNewCount()
        assertEquals(2, manager.getIsNewCount())
    }

    @Test
    fun dropsTheTasksAndDraftsOnADataDrop() = runBlocking {
        // Task 81 is loaded first, so the drop has stored tasks as well as a draft to clear; only
        // the drafts are asserted.
        assembly.getInstance(TaskRepository::class.java).getTask(81)
        drafts.createDraft(task, null)
        BaseApp.getApplication().appEventBus.fireEvent(CoreEvents.DataDrop())
        // idle lets the drop's handlers run before the draft list is read.
        idle()
        assertTrue(drafts.getDraftListByTaskId(82).isEmpty())
    }

    @Test
    fun syncRemovesTheDraftsWithNoAnswer() {
        // The same draft as in the drop test, so here the sync alone has to remove it.
        drafts.createDraft(task, null)
        // the app's sync runs the module's hook, registered at login
        assembly.getInstance(FullSyncService::class.java).sync()
        idle()
        assertTrue(drafts.getDraftListByTaskId(82).isEmpty())
    }
}
