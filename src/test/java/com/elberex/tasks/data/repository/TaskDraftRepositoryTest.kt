/*
 * Exercises the store of drafted task answers on its own, through the repository the assembly
 * builds. A draft is created for a task, and answers are saved into it by draft id and field id.
 * deleteOutdatedDrafts prunes the drafts that hold no answer, and deleting an answer deletes the
 * file it points to.
 */
package com.elberex.tasks.data.repository

import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.tasks.data.model.TaskDraftModel
import com.elberex.tasks.data.model.TaskModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** T5: drafts of answers on the device: answers by field, picked files copied in, outdated drafts removed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class TaskDraftRepositoryTest {
    private val drafts = BaseApp.getApplication().assembly.getInstance(TaskDraftRepository::class.java)
    /**
     * Task 81, the id the drafts are filed under.
     */
    private val task = TaskModel(81, 1, "Shelf check", "", null, null, null, false,
        TaskModel.Completion.Success(null, true), false, false, emptyList(), null)

    /**
     * A text answer for field id, carrying the same id in its input.
     */
    private fun text(id: Int, value: String) =
        TaskDraftModel.Answer(id, "", TaskDraftModel.Answer.Type.TEXT, TaskDraftModel.Answer.Input.Text(id, value))

    @Test
    fun keepsOneAnswerPerFieldAndDropsEmptyDrafts() = runBlocking {
        val kept = drafts.createDraft(task, null)
        val empty = drafts.createDraft(task, null)
        drafts.saveAnswer(kept.id, text(811, "first"))
        // A second answer to field 811 replaces the first instead of being added beside it.
        drafts.saveAnswer(kept.id, text(811, "second"))
        assertEquals(listOf("second"), drafts.getDraft(kept.id).answers.map { (it.input as TaskDraftModel.Answer.Input.Text).value })

        // The empty draft got no answer, so it is removed, while kept stays.
        drafts.deleteOutdatedDrafts()
        assertEquals(listOf(kept.id), drafts.getDraftListByTaskId(81).map { it.id })
        assertTrue(drafts.getAvailableDrafts().none { it.id == empty.id })
    }

    @Test
    fun removesTheFileOfARemovedAnswer() = runBlocking {
        val draft = drafts.createDraft(task, null)
        // The file sits under draft_files in the app's files directory and is referred to by its
        // file URI.
        val file = File(BaseApp.getApplication().filesDir, "draft_files/photo.jpg").apply { parentFile!!.mkdirs(); writeText("x") }
        val path = android.net.Uri.fromFile(file).toString()
        drafts.saveAnswer(draft.id, TaskDraftModel.Answer(814, "", TaskDraftModel.Answer.Type.IMAGE,
            TaskDraftModel.Answer.Input.File(814, "photo.jpg", path, 1, null)))
        // Deleting answer 814 also deletes the file its input pointed to.
        drafts.deleteAnswer(draft.id, 814)
        assertTrue(!file.exists())
    }
}
