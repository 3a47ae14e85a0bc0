package com.elberex

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.EditText
import android.widget.TextView
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LauncherIntent
import com.elberex.modules.ModuleManager
import com.elberex.stubserver.StubServer
import com.elberex.screens.ScreenModule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Not a test: the program's start in its host, Robolectric (see README, "Start"). Starts the
 * server stand-in seeded from -Dapp.data, then the app as Android would (the Application, the
 * launcher activity, with -Dapp.link as its link), follows the activities it starts, and takes
 * actions one a line from standard input (or -Dapp.actions): tap TEXT-or-ID, type ID TEXT, back,
 * link URL, show. After each it prints what the screen shows and writes target/screens/N.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRunner {
    private var controller: ActivityController<out Activity>? = null
    private var shot = 0

    @Test
    fun run() {
        val server = System.getProperty("app.data")?.let { StubServer(File(it)).apply { start() } }
        try {
            launch(LauncherIntent(System.getProperty("app.link")))
            show()
            val input = System.getProperty("app.actions")?.let { File(it).bufferedReader() } ?: System.`in`.bufferedReader()
            input.lineSequence().map { it.trim() }.filter { it.isNotEmpty() }.forEach { line ->
                println("> $line")
                try {
                    act(line)
                } catch (e: Exception) {
                    println("! ${e.javaClass.simpleName}: ${e.message}")
                }
                show()
            }
        } finally {
            server?.stop()
        }
    }

    private fun act(line: String) {
        val command = line.substringBefore(' ')
        val argument = line.substringAfter(' ', "")
        val activity = controller!!.get()
        when (command) {
            "tap" -> clickable(find(activity.window.decorView) { idOf(it) == argument || textOf(it) == argument }
                ?: error("nothing to tap: $argument")).performClick()
            "type" -> (find(activity.window.decorView) { it is EditText && idOf(it) == argument.substringBefore(' ') } as? EditText
                ?: error("no field ${argument.substringBefore(' ')}")).setText(argument.substringAfter(' ', ""))
            "back" -> (activity as androidx.activity.ComponentActivity).onBackPressedDispatcher.onBackPressed()
            "link" -> launch(LauncherIntent(argument))
            "show" -> Unit
            else -> error("unknown action $command")
        }
    }

    /** The view that takes a tap on [view]: itself, or the nearest clickable row around a text. */
    private fun clickable(view: View): View =
        generateSequence(view) { it.parent as? View }.firstOrNull { it.isClickable } ?: view

    private fun launch(intent: Intent) {
        controller = startActivities(intent)
    }

    /**
     * Lets the app's background work (its server calls) finish, as time passes on a device, runs
     * the main looper until idle, and starts each activity the app asked for.
     */
    private fun settle() {
        repeat(20) {
            Thread.sleep(50)
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        }
        controller = startActivities(controller!!)
    }

    private fun show() {
        settle()
        val activity = controller!!.get()
        val modules = BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java).router.flatten()
            .joinToString(" > ") { label(it.item) }
        println("== ${activity.javaClass.simpleName}${if (activity.isFinishing) " (finishing)" else ""} | modules: ${modules.ifEmpty { "none" }}")
        activity.title?.takeIf { it.isNotEmpty() }?.let { println("title: $it") }
        print(activity.window.decorView, "")
        val root = activity.window.decorView
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/screens/${shot++}.png").apply { parentFile.mkdirs() }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    /** A module by its class, or its router's when the class has no name. */
    private fun label(module: ScreenModule<*, *>): String =
        (module.javaClass.simpleName.ifEmpty { module.router.javaClass.simpleName.removeSuffix("Router") + " module" }) +
            " ${module.getId()}"

    private fun print(view: View, indent: String) {
        if (!view.isShown) return
        val text = textOf(view)
        val id = idOf(view)
        val control = view.isClickable || view is EditText || view is Checkable
        if (text != null || (control && id != null)) {
            val kind = if (control) "[${view.javaClass.simpleName}] " else ""
            val state = if (view is Checkable) (if (view.isChecked) " (on)" else " (off)") else ""
            println("$indent$kind${text ?: ""}${id?.let { " #$it" } ?: ""}$state")
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
        }
    }

    private fun find(view: View, match: (View) -> Boolean): View? {
        if (!view.isShown) return null
        if (match(view)) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        }
        return null
    }

    private fun textOf(view: View): String? = when (view) {
        is EditText -> view.text?.toString()?.ifEmpty { view.hint?.toString()?.let { "($it)" } }
        is TextView -> view.text?.toString()?.takeIf { it.isNotBlank() }
        else -> view.contentDescription?.toString()
    }

    private fun idOf(view: View): String? =
        view.id.takeIf { it != View.NO_ID }?.let { runCatching { view.resources.getResourceEntryName(it) }.getOrNull() }
}
