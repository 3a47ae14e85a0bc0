/*
 * Opens the task about sheet on top of a placeholder task screen and checks what it shows and
 * where its buttons lead. openSheet pushes both screens through the router. show attaches the
 * sheet's view to the activity, runs created and showed, and drains the main looper once. Every
 * tap is followed by another drain, so navigation has happened before the assertion.
 */
package com.elberex.core.screens.tasks.task_details_info

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.elberex.commonresources.data.api.Image
import com.elberex.core.R
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.full_image.FullImageScreen
import com.elberex.TestApp
import com.elberex.modules.ModuleArguments
import com.elberex.router.Router
import com.elberex.screens.Screen
import com.elberex.screens.ScreenModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** C18: task "about" sheet: the description as markdown; the image opens full screen; close goes back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class TasksDetailsAboutScreenTest {
    /**
     * Placeholder that must be current again after the sheet closes.
     */
    class TaskScreen : ElberexScreen()

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val module = object : ScreenModule<BaseRouter, ModuleArguments?>() {
        override fun getId() = 1
    }.apply { router = BaseRouter(Router()).also { it.module = this } }

    private fun show(screen: Screen<*, *, *, *, *>) {
        val content = activity.findViewById<FrameLayout>(android.R.id.content)
        screen.view.initAndroidView(content, null, activity)
        content.addView(screen.view.root)
        screen.created()
        screen.showed()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun openSheet(): TasksDetailsAboutScreen {
        module.router.forward(TaskScreen::class.java)
        // The asterisks mark bold text in markdown, so the description view must show the words
        // without them.
        module.router.forward(
            TasksDetailsAboutScreen::class.java,
            TasksDetailsAboutScreen.Arguments(Image("https://example.com/task.png"), "Check the **fire exits**")
        )
        return (module.router.currentScreen as TasksDetailsAboutScreen).also { show(it) }
    }

    @Test
    fun showsTheTaskAndOpensItsImageFullScreen() {
        val sheet = openSheet()
        assertEquals("Check the fire exits", sheet.root.findViewById<TextView>(R.id.description).text.toString().trim())
        assertEquals(View.VISIBLE, sheet.root.findViewById<View>(R.id.image_layout).visibility)

        // Tapping the image pushes a full-image screen on the same router.
        sheet.root.findViewById<View>(R.id.image_layout).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(module.router.currentScreen is FullImageScreen)
    }

    @Test
    fun closeGoesBackToTheTask() {
        val sheet = openSheet()
        // Close pops the sheet, leaving the task screen current.
        sheet.root.findViewById<View>(R.id.close).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(module.router.currentScreen is TaskScreen)
    }
}
