/*
 * Hosts ElberexScreen subclasses in a plain activity through a ScreenModule whose BaseRouter wraps
 * a new Router, and checks how a screen reacts to its view model. show runs the steps in order:
 * initAndroidView against the activity's content frame, attach the root, then created and showed.
 * TestScreen's onCreate sends a message and a back navigation through its view model. The tests
 * read the outcome from the view tree, the router's current screen or the screen's dialog field.
 * The last test runs a UseCase through the invoke and onSuccess/onFailure/onComplete extensions
 * and waits on the main looper for its callbacks.
 */
package com.elberex.core.experemental.screens

import android.content.Context
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.elberex.common_utils.navigation.Navigation
import com.elberex.common_utils.notification.Dialog
import com.elberex.common_utils.notification.Message
import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.experemental.usecase.invoke
import com.elberex.core.experemental.usecase.onComplete
import com.elberex.core.experemental.usecase.onFailure
import com.elberex.core.experemental.usecase.onSuccess
import com.elberex.core.screens.BaseRouter
import com.elberex.modules.ModuleArguments
import com.elberex.router.Router
import com.elberex.screens.ScreenModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** C10: a new-style screen shows its view model's messages and follows its navigation. */
@RunWith(RobolectricTestRunner::class)
class ElberexScreenTest {
    class TestViewModel : ElberexViewModel()

    class FirstScreen : ElberexScreen()

    class TestScreen : ElberexScreen() {
        /**
         * Resolved through the screen's viewModels delegate, so the test reaches the same instance
         * the screen uses.
         */
        val viewModel by viewModels<TestViewModel>()

        override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View =
            TextView(layoutInflater.context).apply { text = "content" }

        override fun onCreate() {
            viewModel.message(Message.Text("Saved"))
            viewModel.navigate(Navigation.Back())
        }
    }

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * An anonymous module whose only member is id 1. Its router gets the module assigned at once,
     * before any forward call.
     */
    private val module = object : ScreenModule<BaseRouter, ModuleArguments?>() {
        override fun getId() = 1
    }.apply { router = BaseRouter(Router()).also { it.module = this } }

    private fun show(screen: ElberexScreen) {
        val content = activity.findViewById<FrameLayout>(android.R.id.content)
        // initAndroidView runs before root is read and added to the content frame.
        screen.view.initAndroidView(content, null, activity)
        content.addView(screen.view.root)
        // created and showed are called in this order after the view is attached.
        screen.created()
        screen.showed()
    }

    @Test
    fun showsMessageAndGoesBack() {
        // FirstScreen is pushed first so the back navigation has a screen to return to.
        module.router.forward(FirstScreen::class.java)
        val first = module.router.currentScreen
        module.router.forward(TestScreen::class.java)
        val screen = module.router.currentScreen as TestScreen
        show(screen)
        // Time passes, so that a snackbar left by an earlier test slides out and this one shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // The view model's back navigation returned the router to the first screen.
        assertSame(first, module.router.currentScreen)
        val texts = mutableListOf<CharSequence>()
        // Walks the view tree recursively and collects the text of every TextView, so a snackbar
        // anywhere in the window is found.
        fun collect(view: View) {
            if (view is TextView) texts += view.text
            if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
        }
        collect(activity.window.decorView)
        // The collected texts are the failure message, so a missing "Saved" shows what was on
        // screen.
        assertTrue(texts.toString(), texts.contains("Saved"))
        // The view built in onCreateView is the first child of the screen's root.
        assertEquals("content", (screen.root.getChildAt(0) as TextView).text)
    }

    @Test
    fun showsAndClosesViewModelDialog() {
        module.router.forward(TestScreen::class.java)
        val screen = module.router.currentScreen as TestScreen
        show(screen)
        // A Dialog sent through the view model is expected to be created and shown. Sending null
        // must dismiss it and clear screen.dialog.
        screen.viewModel.dialog(object : Dialog() {
            override fun create(context: Context) = android.app.Dialog(context)
        })
        shadowOf(Looper.getMainLooper()).idle()
        val shown = screen.dialog!!
        assertTrue(shown.isShowing)
        screen.viewModel.dialog(null)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(shown.isShowing)
        assertNull(screen.dialog)
    }

    class FailingUseCase : UseCase<Int, Int>() {
        /**
         * Doubles a positive argument and throws with the message "negative" otherwise, so 2 gives
         * 4 and -1 fails.
         */
        override suspend fun execute(args: Int): Int = if (args > 0) args * 2 else error("negative")
    }

    @Test
    fun useCaseReportsResultThenCompletion() {
        val calls = mutableListOf<String>()
        FailingUseCase()(2).onSuccess { calls += "success $it" }.onFailure { calls += "failure" }.onComplete { calls += "complete" }
        FailingUseCase()(-1).onSuccess { calls += "success $it" }.onFailure { calls += "failure ${it.message}" }.onComplete { calls += "complete" }
        val deadline = System.currentTimeMillis() + 5000
        // Polls the main looper for up to 5 000 ms until both runs have reported a result and a
        // completion.
        while (calls.size < 4 && System.currentTimeMillis() < deadline) shadowOf(Looper.getMainLooper()).idle()
        // The two runs may finish in either order, so the contents are compared as a set. The
        // count of 4 confirms "complete" was added twice.
        assertEquals(setOf("success 4", "failure negative", "complete"), calls.toSet())
        assertEquals(4, calls.size)
    }
}
