/*
 * Drives the task answering screen of the running test app from end to end. Every test opens the
 * tasks module in setUp, opens a task by its link, and acts on the views as a user would. It then
 * reads the screen, its dialogs, the answers stored on the stub server, or the draft repository.
 * Each action is followed by idle, so server replies and screen changes land before anything is
 * read. Task 82 has one field and serves typing, drafts and the location request; task 81 has
 * several fields and serves the favourite, the about sheet and the refused field.
 */
package com.elberex.tasks.screens.process

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.view.View
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.elberex.TestApp
import com.elberex.tasks.R
import com.elberex.core.app.BaseApp
import com.elberex.core.services.geolocation.LocationService
import com.elberex.feather.Provides
import com.elberex.mobileservice.api.MobileService
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.tasks.texts
import com.elberex.stubserver.int
import com.elberex.tasks.currentScreen
import com.elberex.tasks.idle
import com.elberex.tasks.openTasksModule
import com.elberex.tasks.texts
import com.elberex.tasks.data.repository.TaskDraftRepository
import com.elberex.tasks.screens.main.TasksMainScreen
import com.elberex.tasks.screens.process.data.model.TaskDetailsUiModel
import com.google.gson.JsonParser
import com.elberex.modules.ModuleManager
import com.elberex.profile.snackbarText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** T3: answering a task: typed answers sent, a required field left empty, the server's check of the sent fields; T5: its drafts. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class TaskProcessScreenTest {
    private lateinit var moduleManager: ModuleManager

    @Before
    fun setUp() {
        moduleManager = openTasksModule()
    }

    private fun open(taskId: Int): TaskProcessScreen {
        // Follows the link to the task's process screen; idle lets the screen load the task from
        // the server.
        moduleManager.forward("elberex://app/tasks/105/tasks/$taskId")
        idle()
        return moduleManager.currentScreen as TaskProcessScreen
    }

    /** Anna's answers on the server (the example data holds other users' answers too). */
    private val answers get() = (BaseApp.getApplication() as TestApp).server.store.list("task_answers").filter { it.int("user_id") == 7 }

    /** The row of the task's (one) field. */
    private fun fieldRow(screen: TaskProcessScreen): View {
        val list = screen.root.findViewById<RecyclerView>(R.id.list)
        // The field row is the first laid-out child that has a field_error view.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<View>(R.id.field_error) != null }
    }

    /** Types into the field as a user does (focus, text, leaving it), and taps Send at once when [send]. */
    private fun typeAndSend(screen: TaskProcessScreen, text: String, send: Boolean = true) {
        val input = fieldRow(screen).findViewById<EditText>(R.id.elberex_edit_input)
        input.requestFocus()
        input.setText(text)
        input.clearFocus()
        // Without send, the text stays only on the screen, which is what the draft tests rely on.
        if (send) screen.root.findViewById<View>(R.id.send_button).performClick()
        idle()
    }

    /** Presses the device's back key. */
    private fun pressBack(screen: TaskProcessScreen) {
        (screen.context as ComponentActivity).onBackPressedDispatcher.onBackPressed()
        idle()
    }

    /** The texts of the dialog shown last. */
    private val dialogTexts get() = texts(ShadowDialog.getLatestDialog().window!!.decorView)

    @Test
    fun answersAndSendsATask() {
        val screen = open(82)
        typeAndSend(screen, "1500")
        // single requires exactly one answer to task 82 from this user after the send.
        val sent = answers.single { it.int("task_id") == 82 }
        assertEquals("1500", sent.getAsJsonArray("answers")[0].asJsonObject.get("value").asString)
        // its draft goes
        assertTrue(BaseApp.getApplication().assembly.getInstance(TaskDraftRepository::class.java).getDraftListByTaskId(82).isEmpty())
        // now at its answer limit, which shows; "Back to tasks" returns to the list
        val limited = open(82)
        assertTrue(texts(limited.root).contains("Answer limit reached"))
        // R.id.back is the button on the answer-limit view.
        limited.root.findViewById<View>(R.id.back).performClick()
        idle()
        assertTrue(moduleManager.currentScreen is TasksMainScreen)
    }

    /** The task's name is its title, a favourite's bookmark is checked, and its image opens the "about" sheet. */
    @Test
    fun showsTheTaskItsFavouriteAndAbout() {
        val task = (BaseApp.getApplication() as TestApp).server.store.list("tasks").first { it.int("id") == 81 }
        // Adds an image to task 81 in the stub server's store before the task is opened.
        task.add("image", JsonParser.parseString("""{"origin": {"url": "http://127.0.0.1:18080/files/task.png", "size": 1}}"""))
        val screen = open(81)
        val toolbar = screen.root.findViewById<Toolbar>(R.id.toolbar)
        assertEquals("Shelf check", toolbar.title)
        // Task 81 is a favourite in the example data.
        assertTrue(toolbar.menu.findItem(R.id.favorite).isChecked)
        // Scrolls to the top so that the row with info_layout is laid out and can be clicked.
        screen.root.findViewById<RecyclerView>(R.id.list).scrollToPosition(0)
        idle()
        screen.root.findViewById<View>(R.id.info_layout).performClick()
        idle()
        // The about sheet shows the task's description as stored on the server.
        assertTrue(dialogTexts.contains(task.get("description").asString))
    }

    /** T5: typed answers ask on back whether to keep the draft; No deletes it. */
    @Test
    fun leavingWithAnswersAsksToKeepTheDraft() {
        val screen = open(82)
        typeAndSend(screen, "1500", send = false)
        pressBack(screen)
        assertTrue(dialogTexts.contains("Save the draft?"))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        // The negative button is No: the screen closes and its draft is deleted, so reopening the
        // task shows no dialog.
        assertFalse(moduleManager.currentScreen is TaskProcessScreen)
        assertNull(open(82).dialog)
    }

    /** A send that can't reach the server offers to keep the draft; "Save and leave" leaves with it kept, saying so (the list's failed reload claims no server fault). */
    @Test
    fun sendingOfflineOffersToKeepTheDraft() {
        val screen = open(82)
        typeAndSend(screen, "1500", send = false)
        (BaseApp.getApplication() as TestApp).server.stop()
        // The server is stopped after typing, so the send itself is the call that fails.
        screen.root.findViewById<View>(R.id.send_button).performClick()
        idle()
        assertTrue(dialogTexts.contains("No internet connection"))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Looper time of 30 × 50 ms, 1.5 s in all, so the snackbar shown after leaving is still up
        // when it is read.
        idle(50)
        assertFalse(moduleManager.currentScreen is TaskProcessScreen)
        assertEquals("The internet connection was lost", snackbarText(moduleManager.currentScreen!!))
        // Save and leave kept exactly one draft of task 82.
        assertEquals(1, BaseApp.getApplication().assembly.getInstance(TaskDraftRepository::class.java).getDraftListByTaskId(82).size)
    }

    @Test
    fun offersTheDraftOfATaskOpenedAgain() {
        // nothing typed: back leaves at once
        pressBack(open(82))
        // The screen closed without a dialog; reopening task 82 then shows a dialog offering its
        // Drafts or Start over.
        assertFalse(moduleManager.currentScreen is TaskProcessScreen)
        assertTrue(texts(open(82).dialog!!.window!!.decorView).containsAll(listOf("Drafts", "Start over")))
    }

    @Test
    fun marksARequiredFieldLeftEmpty() {
        val screen = open(82)
        // An empty text in the required field stops the send on the device.
        typeAndSend(screen, "")
        // The row's field_error view becomes visible.
        assertEquals(View.VISIBLE, fieldRow(screen).findViewById<View>(R.id.field_error).visibility)
        assertTrue(answers.none { it.int("task_id") == 82 })
    }

    @Test
    fun marksAFieldTheServerRefuses() {
        val screen = open(81)
        // Takes the screen's current UI model from the flow's replay cache and fills fields 811
        // and 812 directly, without going through the views.
        val fields = screen.viewModel.getProcessTaskFlow().replayCache.single().fields.map {
            when (it.field.id) {
                811 -> it.copy(input = TaskDetailsUiModel.Field.Input.Text("Full"))
                // Field 812 gets a text the server refuses.
                812 -> it.copy(input = TaskDetailsUiModel.Field.Input.Text("not an e-mail"))
                else -> it
            }
        }
        // Sends the edited fields through the view model rather than through the button.
        screen.viewModel.onSendClick(fields, screen.analyticData)
        idle()
        val shown = screen.viewModel.getProcessTaskFlow().replayCache.single()
        // The server's refusal comes back as NotValidInput on field 812.
        assertTrue(shown.fields.first { it.field.id == 812 }.error is TaskDetailsUiModel.Field.Error.NotValidInput)
        assertEquals(2, answers.count { it.int("task_id") == 81 })
    }

    /** Answers the system's permission request of [screen]'s activity. */
    private fun answerPermissionRequest(screen: TaskProcessScreen, allow: Boolean) {
        val activity = screen.context as Activity
        // The permission request shows up as an activity started for result, carrying the
        // requested permission names.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.action)
        val names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
        // Granted permissions are also given to the application's shadow, so later permission
        // checks on the context pass.
        if (allow) shadowOf(activity.application).grantPermissions(*names)
        // One result per requested name, either all granted or all denied.
        val results = IntArray(names.size) { if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        // Delivers the result to the activity as the system's permission screen would.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results))
        idle()
    }

    /** A task that needs the location at its start asks for it: refused, the task is left; granted, a fix shows its fields. */
    @Test
    fun aTaskThatNeedsTheLocationAsksForIt() {
        (BaseApp.getApplication() as TestApp).server.store.list("tasks").first { it.int("id") == 82 }.apply {
            // Task 82 now needs a location, sent with the answer and taken at its start.
            addProperty("is_required_sending_geolocation", 1)
            addProperty("is_geolocation_when_starting", 1)
        }
        // the device's own location service, in place of the switched-off one
        BaseApp.getApplication().assembly.addDependencyContainer(object : DependencyContainer {
            // This container is added last, so its provider wins over the one openTasksModule
            // added.
            @Provides
            fun location(services: MobileService): LocationService = services.locationService
        })
        // With the request denied, the screen shows a dialog about the missing access.
        answerPermissionRequest(open(82), false)
        val refused = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(texts(refused.window!!.decorView).contains("No access to your location"))
        // The negative button leaves the task.
        refused.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(moduleManager.currentScreen is TaskProcessScreen)

        val screen = open(82)
        answerPermissionRequest(screen, true)
        // The shadow location manager reports a GPS fix at 52.5, 13.4 to the service that was
        // granted access.
        shadowOf(BaseApp.getApplication().getSystemService(LocationManager::class.java))
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.5; longitude = 13.4 })
        idle()
        // The fix becomes the task's start location; a delta of 0.0 requires the latitude to match
        // exactly.
        assertEquals(52.5, screen.viewModel.getProcessTaskFlow().replayCache.single().startLocation!!.lat, 0.0)
        // A field label starting with Sales this week shows that the fields are laid out.
        assertTrue(texts(screen.root).any { it.startsWith("Sales this week") })
    }
}
