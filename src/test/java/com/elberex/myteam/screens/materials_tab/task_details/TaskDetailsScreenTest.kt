/*
 * Opens one task answer as the reviewing manager and drives the review dialog through its real
 * views. openAnswer opens the details screen for an attempt and a user. review presses the accept
 * button, picks an option by its text, types the comment and confirms. Results are read back from
 * the stub server's stored answer with answer(), so each check sees what the screen sent. The last
 * test calls the view model directly, to remove a comment and to review an answer already marked
 * completed.
 */
package com.elberex.myteam.screens.materials_tab.task_details

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elberex.TestApp
import com.elberex.commonresources.views.elberex_edit_text.ElberexEditText
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.myteam.R
import com.elberex.myteam.answer
import com.elberex.myteam.data.models.ItemModel
import com.elberex.myteam.screens.employees.EmployeesInteractor
import com.elberex.myteam.screens.employees.EmployeesScreen
import com.elberex.myteam.screens.employees.adapters.MyTeamGroupListComponentAdapter
import com.elberex.core.app.BaseApp
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsNewCountComponent
import com.elberex.modules.ModuleManager
import com.elberex.tasks.currentScreen
import com.elberex.myteam.open
import com.elberex.myteam.openTeamAs
import com.elberex.tasks.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** M8: a manager reviews a team member's task answer: accept, send back (with the comment it asks for), comments. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class TaskDetailsScreenTest {

    /**
     * Opens the team module through openTeamAs and pushes the details screen for content 81. It
     * waits with idle(), so the items are loaded when the screen is returned.
     */
    private fun openAnswer(attemptId: Int, userId: Int): TaskDetailsScreen {
        val screen = openTeamAs("dan").open(MyTeamAndroidRouter.toTaskDetailsScreen("task", 81, userId, attemptId, 11)) as TaskDetailsScreen
        idle()
        return screen
    }

    /**
     * Flattens a view tree depth first, the view itself before its children, so dialog views can
     * be searched by text or by id.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /** Chooses [option] in the review dialog, types [comment] and confirms. */
    private fun review(screen: TaskDetailsScreen, option: String, comment: String = "") {
        // The accept button opens the review dialog for every outcome; accepting or sending back
        // is chosen inside it.
        screen.root.findViewById<View>(R.id.btn_accept).performClick()
        idle()
        // The dialog has its own window, so its views are read from that window's decor view. The
        // !! throws if no dialog opened.
        val dialog = views(screen.dialog!!.window!!.decorView)
        // Options are matched by exact text, so the option strings must equal the dialog's labels.
        dialog.first { it is TextView && it.text.toString() == option }.performClick()
        (dialog.first { it.id == R.id.comment } as ElberexEditText).setText(comment)
        dialog.first { it.id == R.id.dialog_confirm }.performClick()
        idle()
    }

    @Test
    fun acceptsAnAnswerAndClearsItsNewMark() {
        // Attempt 960 belongs to user 12.
        val screen = openAnswer(960, 12)
        val items = (screen.root.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.list).adapter as
            com.elberex.myteam.screens.materials_tab.task_details.adapter.TaskDetailsAdapter).items
        assertEquals("Eve Hill", (items[0] as ItemModel.User).name)
        // Only the items that take comments are kept here, and their ids are expected in this
        // order.
        assertEquals(listOf(811, 812, 813, 814), items.filterIsInstance<ItemModel.ItemModelWithComment>().map { it.id })
        // Opening the answer has already cleared its is_new flag on the server.
        assertEquals(0, answer(960).get("is_new").asInt)
        assertEquals(View.GONE, screen.root.findViewById<View>(R.id.empty_view).visibility)

        review(screen, "Accept")
        assertEquals("completed", answer(960).get("status").asString)
        assertEquals("Dan Frost", answer(960).getAsJsonObject("reviewer").get("name").asString)
        // the team list below counts the answers left to check
        val team = BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java).currentScreen as EmployeesScreen
        // After the accept, the team module's employees screen is on top again. Its tasks row is
        // found by its id component.
        val tasks = (team.view.recyclerView.adapter as MyTeamGroupListComponentAdapter).items.first { it.get<IdComponent>()?.id == EmployeesInteractor.TASKS_ROW }
        // The tasks row's new count now shows 2 answers still waiting.
        assertEquals(2, tasks.get<IsNewCountComponent>()?.count)
    }

    @Test
    fun sendsBackOnlyWithAComment() {
        val screen = openAnswer(960, 12)
        // Without a comment the send-back is not made, and the answer stays in checking.
        review(screen, "Needs improvement")
        assertEquals("checking", answer(960).get("status").asString)

        // With a comment the answer goes to refinement, and the server stores the comment.
        review(screen, "Needs improvement", "Add a photo of each shelf")
        assertEquals("refinement", answer(960).get("status").asString)
        assertEquals("Add a photo of each shelf", answer(960).get("comment").asString)
    }

    @Test
    fun removesTheManagersOwnCommentAndRefusesAReviewedAnswer() {
        val screen = openAnswer(962, 13)
        // Removes the comment through the view model. Afterwards the stored comments under key 811
        // of attempt 962 are empty.
        screen.viewModel.onRemoveComment(962, 811, 5)
        idle()
        assertTrue(answer(962).getAsJsonObject("field_comments").getAsJsonArray("811").isEmpty)

        // Changes the stored answer directly, so the screen still holds it as unreviewed when it
        // sends the review.
        answer(962).addProperty("status", "completed")
        screen.viewModel.sendReview("task", 962, "accepted", "", emptyList())
        idle()
        // The refusal shows in a dialog, and the stored status is left as it was.
        assertTrue(screen.dialog?.isShowing == true)
        assertEquals("completed", answer(962).get("status").asString)
    }
}
