/*
 * Starts the launcher with no login, which gives SingleModuleActivity. It then drives the top
 * module's router with a small AndroidScreen that shows one TextView. It checks that the screen's
 * view lands in the transparent container and that the action bar hides. A forward must leave only
 * one child once its transition ends, and back first brings the earlier view back, then finishes
 * the activity.
 */
package com.elberex.view

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.elberex.R
import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LauncherIntent
import com.elberex.core.experemental.screens.AndroidScreen
import com.elberex.modules.ModuleManager
import com.elberex.startActivities
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** S4: a module on its own in the single-module activity. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class SingleModuleActivityTest {
    /**
     * Its whole view is one TextView reading Hello, found below as the first child of the
     * container's first child.
     */
    class TextScreen : AndroidScreen() {
        override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup) =
            TextView(container.context).apply { text = "Hello" }
    }

    @Test
    fun showsTheModuleScreensAndClosesOnBack() {
        val activity = startActivities(LauncherIntent(null)).get() as SingleModuleActivity
        val container = activity.findViewById<ViewGroup>(R.id.transparent_container)
        val module = BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java).router.currentItem!!
        // the module's first screen makes way for ours
        module.router.replace(TextScreen::class.java)
        ShadowLooper.idleMainLooper()
        // Each screen's view sits inside a wrapper in the container, so the TextView is the
        // wrapper's first child.
        assertEquals("Hello", ((container.getChildAt(0) as ViewGroup).getChildAt(0) as TextView).text.toString())
        // an AndroidScreen brings its own toolbar
        assertFalse((activity as AppCompatActivity).supportActionBar!!.isShowing)

        // The first screen's wrapper is kept, so the check after back can prove that this same
        // view returns.
        val first = container.getChildAt(0)
        module.router.forward(TextScreen::class.java)
        // One second of looper time lets the forward transition end and the old view be removed,
        // leaving one child.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(1, container.childCount)

        // back closes the second screen and slides the first one in again
        activity.onBackPressedDispatcher.onBackPressed()
        // The same second lets the back transition finish before the children are listed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(listOf(first), (0 until container.childCount).map { container.getChildAt(it) })
        // on the module's first screen it closes the activity
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
