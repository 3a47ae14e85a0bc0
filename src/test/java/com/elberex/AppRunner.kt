/*
 * Drives the whole app inside Robolectric's runner so that a person or a script can use it from
 * the console. run() starts the app, then alternates one action with show(). show() first calls
 * settle(), which idles the looper, feeds location fixes, draws frames and turns each activity the
 * app started into a start() call; start() and reconcile() keep the activities list and its
 * lifecycles in step. Actions and printing find views through top(), the topmost window of the
 * shown activity, and through all(), which walks only views on screen. DeviceCalendar is the
 * calendar provider registered at startup.
 */
package com.elberex

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Rect
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import android.provider.CalendarContract
import android.provider.Settings
import android.text.InputType
import android.view.Gravity
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.view.inputmethod.EditorInfo
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.Checkable
import android.widget.EditText
import android.widget.ListAdapter
import android.widget.RatingBar
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LauncherIntent
import com.elberex.modules.ModuleManager
import com.elberex.screens.ScreenModule
import com.elberex.stubpush.PushMessagingService
import com.elberex.stubserver.StubServer
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.JsonParser
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadow.api.Shadow
import java.io.File
import java.time.Duration

/**
 * Not a test: the program's start in its host, Robolectric (see README, "Start"). Starts the
 * server stand-in seeded from -Dapp.data, then the app as Android would (the Application, the
 * launcher activity, with -Dapp.link as its link), and takes actions one a line from standard
 * input (or -Dapp.actions): tap TEXT-or-ID [STAR], type ID-or-HINT[N] TEXT, scroll ID-or-TEXT, back,
 * link URL, push JSON, notification TEXT, biometric ok|fail|cancel, web URL, permission
 * allow|deny, network on|off, show. After each it prints what the screen shows (and the log lines
 * of the tags in -Dapp.log) and writes target/screens/N.png.
 * With -Dapp.fingerprint=true the device has a fingerprint enrolled; -Dapp.qualifiers gives the
 * device's resource qualifiers (e.g. sw600dp, a tablet).
 *
 * It plays Android's part: it keeps the task's activities and takes each through its lifecycle
 * (a new one pauses and stops the one below it, a finishing one is destroyed, the one below comes
 * back), honours the clear-task and clear-top flags, asks for permissions as the system does, has
 * a calendar ([DeviceCalendar]), a gallery of one picture and files of one document, a phone's free
 * space, network, GPS fix and haptic feedback setting, a web view that lays its page out
 * ([DeviceWebView]), a finger that touches (drags, rating bars) and a keyboard that types key by
 * key, and shows the activity's windows (dialogs, bottom sheets, pop-up menus) over it, the topmost
 * taking the actions.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [PacedAudioTrack::class, DeviceWebView::class])
class AppRunner {
    /** The task's activities, the bottom one first. */
    private val activities = ArrayList<ActivityController<out Activity>>()
    /**
     * Controllers started and not yet stopped; reconcile checks membership so that nothing is
     * stopped twice.
     */
    private val started = HashSet<ActivityController<out Activity>>()
    /**
     * Controllers currently resumed; a remove() that returns true is how start and reconcile know
     * a pause is due.
     */
    private val resumed = HashSet<ActivityController<out Activity>>()
    /** The system's permission request that waits for an answer, with the activity that asked. */
    private var permissionRequest: Pair<ActivityController<out Activity>, Intent>? = null
    /**
     * Number of the next screenshot file, counting from 0.
     */
    private var shot = 0
    private val app get() = BaseApp.getApplication()
    /**
     * Null when app.data is unset; no StubServer runs then.
     */
    private var server: StubServer? = null
    /** The device's network while it is turned off, else null. */
    private var network: NetworkInfo? = null
    private val connectivity get() = app.getSystemService(ConnectivityManager::class.java)
    /**
     * Null when app.log is unset, which turns log printing off; app.log=Net,Db prints only those
     * two tags.
     */
    private val logTags = System.getProperty("app.log")?.split(',')?.toSet()
    /**
     * How many ShadowLog entries have already been looked at, so that each show() prints only new
     * ones.
     */
    private var logged = 0

    @Test
    fun run() {
        // The server starts before the app, so the first requests can reach it.
        server = System.getProperty("app.data")?.let { StubServer(File(it)).apply { start() } }
        try {
            if (System.getProperty("app.fingerprint") == "true") enrolFingerprint()
            // Qualifiers are set before the launcher starts, so the first activity already uses
            // them.
            System.getProperty("app.qualifiers")?.let { RuntimeEnvironment.setQualifiers(it) }
            // a phone's storage (64 GB, 20 GB of it free) and its default of haptic feedback on
            ShadowStatFs.registerStats("/", 16_777_216, 5_242_880, 5_242_880)
            Settings.System.putInt(app.contentResolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1)
            // Registers DeviceCalendar under the calendar authority, so the app's calendar queries
            // and inserts reach it.
            Robolectric.setupContentProvider(DeviceCalendar::class.java, CalendarContract.AUTHORITY)
            // The launch goes through app.startActivity like any other; settle() in the following
            // show() takes it from the started-activity queue and calls start().
            app.startActivity(LauncherIntent(System.getProperty("app.link")))
            show()
            // app.actions names a script file; without it, lines are read from standard input
            // until it ends.
            val input = System.getProperty("app.actions")?.let { File(it).bufferedReader() } ?: System.`in`.bufferedReader()
            // Blank lines are skipped, and each line is echoed with '> ' so that the transcript
            // shows what was done.
            input.lineSequence().map { it.trim() }.filter { it.isNotEmpty() }.forEach { line ->
                println("> $line")
                try {
                    act(line)
                } catch (e: Exception) {
                    // A failing action prints its exception and the loop goes on; show() still
                    // reports the screen as it is.
                    println("! ${e.javaClass.simpleName}: ${e.message}")
                }
                show()
            }
        } finally {
            // The server is stopped even when the run throws.
            server?.stop()
        }
    }

    /**
     * Dispatches one command line; an unknown command or a bad argument throws, and run() prints
     * the error.
     */
    private fun act(line: String) {
        val command = line.substringBefore(' ')
        val argument = line.substringAfter(' ', "")
        when (command) {
            "tap" -> {
                // 'tap Rate me 4' is a star tap only if a rating bar with id or text 'Rate me'
                // exists; otherwise the whole argument, digits included, is looked up as a name,
                // as in 'tap Page 2'.
                val star = Regex("(.+) (\\d+)").matchEntire(argument)?.let { match ->
                    find(top()) { it is RatingBar && (idOf(it) == match.groupValues[1] || textOf(it) == match.groupValues[1]) }
                        ?.let { it as RatingBar to match.groupValues[2].toInt() }
                }
                // An exact id or text match comes first, then the first view in tree order whose
                // text contains the argument.
                if (star != null) rate(star.first, star.second) else tap(
                    find(top()) { idOf(it) == argument || textOf(it) == argument }
                        ?: find(top()) { textOf(it)?.contains(argument) == true } ?: error("nothing to tap: $argument")
                )
            }
            "type" -> {
                // FIELD is an id or hint ("a hint" in quotes), [N] the Nth field of that name
                val name = if (argument.startsWith('"')) argument.drop(1).substringBefore('"') else argument.substringBefore(' ').substringBefore('[')
                // Skips the name and, for a quoted hint, its two quotes: the argument "E-mail"[2]
                // x leaves the rest '[2] x'.
                val rest = argument.substring(name.length + if (argument.startsWith('"')) 2 else 0)
                // An optional [N] right after the name; without it, the first field is used.
                val position = Regex("^\\[(\\d+)]").find(rest)
                // A backslash followed by n in the text becomes a newline, which type() sends as
                // the Enter key.
                type(name, position?.groupValues?.get(1)?.toInt() ?: 1, rest.drop(position?.value?.length ?: 0).trim().replace("\\n", "\n"))
            }
            "scroll" -> scroll(argument)
            "back" -> back()
            "link" -> app.startActivity(LauncherIntent(argument))
            "push" -> push(argument)
            "notification" -> openNotification(argument)
            "biometric" -> when (argument) {
                "ok" -> ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
                "fail" -> ShadowBiometricPrompt.failCurrentSessionOnce()
                "cancel" -> ShadowBiometricPrompt.authenticateCurrentSessionWithError(
                    BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled",
                )
                else -> error("biometric ok, fail or cancel")
            }
            "web" -> navigate(argument)
            "permission" -> answerPermissions(argument == "allow")
            "network" -> when (argument) {
                "off" -> if (network == null) {
                    // Keeps the current network info so that 'network on' can restore the same
                    // object; 'network off' while already offline does nothing.
                    network = connectivity.activeNetworkInfo
                    shadowOf(connectivity).setActiveNetworkInfo(null)
                    // The server stops as well, so requests sent while offline get no answer even
                    // where the app does not check connectivity.
                    server?.stop()
                }
                "on" -> network?.let {
                    // Restores the saved network and restarts the server; 'network on' while
                    // online does nothing.
                    shadowOf(connectivity).setActiveNetworkInfo(it)
                    network = null
                    server?.start()
                }
                else -> error("network on or off")
            }
            "show" -> Unit
            else -> error("unknown action $command")
        }
    }

    /** A tap on [view] as a finger gives it: to itself or the nearest control around it, or to a list's row. */
    private fun tap(view: View) {
        var target = view
        // Climbs to the first clickable ancestor, as a touch would reach it; with none before the
        // root, the root itself is clicked.
        while (!target.isClickable) {
            val parent = target.parent as? View ?: break
            // Inside an AdapterView, the row gets an item click instead, with its adapter position
            // and item id.
            if (parent is AdapterView<*>) {
                val position = parent.getPositionForView(target)
                if (!target.isEnabled || (parent.adapter as? ListAdapter)?.isEnabled(position) == false) {
                    error("the row is disabled")
                }
                parent.performItemClick(target, position, parent.getItemIdAtPosition(position))
                return
            }
            target = parent
        }
        if (!target.isEnabled) error("the control is disabled")
        target.performClick()
    }

    /**
     * Types into the [position]th field with id or hint [name] as a user does: focuses it, clears
     * it, types key by key through the keyboard's connection (a new line is the Enter key: a line
     * break, or the keyboard's action in a one-line field), and leaves it.
     */
    private fun type(name: String, position: Int, text: String) {
        // Fields are counted in on-screen tree order and matched by resource id name or by hint;
        // [position] counts from 1.
        val field = all(top()).filter { it is EditText && (idOf(it) == name || it.hint?.toString() == name) }
            .elementAtOrNull(position - 1) as? EditText ?: error("no field $name${if (position > 1) "[$position]" else ""}")
        // A field that cannot take focus counts as one that takes no typing.
        if (!field.isEnabled || !field.requestFocus()) error("$name takes no typing")
        // The field fills this EditorInfo while it creates its connection, and imeOptions is read
        // from it later for Enter.
        val info = EditorInfo()
        val keyboard = field.onCreateInputConnection(info) ?: error("$name takes no typing")
        // Selects all existing text and replaces it with nothing, as select-all and delete would;
        // an empty field is left alone.
        if (field.length() > 0) keyboard.setSelection(0, field.length()).also { keyboard.commitText("", 1) }
        // The looper is idled after every edit, so text watchers and the work they post run before
        // the next key.
        idle()
        text.forEach { key ->
            if (key == '\n' && field.inputType and InputType.TYPE_TEXT_FLAG_MULTI_LINE == 0) {
                // In a single-line field, a newline performs the field's action from imeOptions,
                // masked to the action bits: actionNext|flagNoExtractUi sends actionNext.
                keyboard.performEditorAction(info.imeOptions and EditorInfo.IME_MASK_ACTION)
            } else {
                keyboard.commitText(key.toString(), 1)
            }
            idle()
        }
        // Clearing focus ends the typing, so focus-loss listeners run as they would after a real
        // edit.
        field.clearFocus()
    }

    /**
     * Scrolls as a finger does, by dragging up: the view with id [target] until nothing moves, else
     * the screen's scrolling views one at a time (a collapsing header collapses, a sheet expands,
     * a list or page moves) until the text [target] shows.
     */
    private fun scroll(target: String) {
        // The named view must itself scroll; a name that matches only a non-scrolling view falls
        // through to the text search.
        val named = find(top()) { idOf(it) == target && scrolls(it) }
        // At most 100 rounds; after them, the method returns without an error.
        repeat(100) {
            val root = top()
            // Checked before each drag, so text that is already visible needs no drag at all.
            if (named == null && find(root) { textOf(it) == target } != null) return
            val before = layoutOf(root)
            // Drags the candidates in tree order and stops at the first one that changes the
            // layout. If none moves, the end is reached: an error when looking for text, a plain
            // return for a named view.
            if ((named?.let { sequenceOf(it) } ?: all(root).filter(::scrolls)).none { drag(it); layoutOf(root) != before }) {
                if (named == null) error("$target is not on the screen") else return
            }
        }
    }

    /**
     * Besides views that can still move either way, app bars, vertical RecyclerViews and views
     * with a bottom sheet behavior count as well, since a drag moves them too.
     */
    private fun scrolls(view: View) = view.canScrollVertically(1) || view.canScrollVertically(-1) || view is AppBarLayout ||
        (view is RecyclerView && view.layoutManager?.canScrollVertically() == true) ||
        (view.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior is BottomSheetBehavior<*>

    /** Where the window's views are: it changes when anything scrolls. */
    private fun layoutOf(root: View) = all(root).map { view -> IntArray(2).also(view::getLocationInWindow).toList() + view.scrollY }.toList()

    /** A finger's drag up from low in what shows of [view], half the window's height. */
    private fun drag(view: View) {
        // Uses only the visible part, so a view that is partly off screen is dragged where a
        // finger could touch it.
        val shown = Rect().also { view.getGlobalVisibleRect(it) }
        val x = shown.exactCenterX()
        // Starts three quarters of the way down to leave room to drag up: a shown top of 100 and a
        // height of 800 give y = 700.
        val y = shown.top + shown.height() * 3 / 4f
        // Ends half the root's height higher, clamped to 1 so it stays in the window: y = 700 in a
        // 1000 px window ends at 200.
        val end = maxOf(1f, y - view.rootView.height / 2f)
        // Eleven points from y to the end, in equal tenths.
        touch(view.rootView, (0..10).map { x to y + (end - y) * it / 10 })
        // A second of looper time lets settling and snapping animations finish before the layout
        // is compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** A finger on star [star] of [bar], as a user rates. */
    private fun rate(bar: RatingBar, star: Int) {
        // Stars count from 1, so star 6 on a 5-star bar is an error.
        if (star !in 1..bar.numStars) error("the bar has ${bar.numStars} stars")
        val at = IntArray(2).also(bar::getLocationInWindow)
        // The width left for the stars between the left and right paddings.
        val stars = bar.width - bar.paddingLeft - bar.paddingRight
        // Touches the middle of the star: with 200 px of stars and 5 stars, star 2 lies 200 × 1.5
        // / 5 = 60 px past the left padding.
        touch(bar.rootView, listOf(at[0] + bar.paddingLeft + stars * (star - 0.5f) / bar.numStars to at[1] + bar.height / 2f))
    }

    /** A finger on the window [root]: down at the first point, through the others, held still at the last and lifted. */
    private fun touch(root: View, points: List<Pair<Float, Float>>) {
        // All events of the gesture share this down time, as a real gesture's events do.
        val down = SystemClock.uptimeMillis()
        // Each event is dispatched to the window's root and recycled right after.
        fun send(action: Int, point: Pair<Float, Float>, time: Long) =
            MotionEvent.obtain(down, time, action, point.first, point.second, 0).apply { source = InputDevice.SOURCE_TOUCHSCREEN }
                .also { root.dispatchTouchEvent(it) }.recycle()
        send(MotionEvent.ACTION_DOWN, points.first(), down)
        // Moves are 10 ms apart, so 11 points give moves at down+10 through down+100.
        points.drop(1).forEachIndexed { i, point -> send(MotionEvent.ACTION_MOVE, point, down + 10L * (i + 1)) }
        // The finger rests at the last point until 200 ms after the steps (down+310 for 11
        // points), and the lift follows at that time.
        send(MotionEvent.ACTION_MOVE, points.last(), down + 10L * points.size + 200)
        send(MotionEvent.ACTION_UP, points.last(), down + 10L * points.size + 200)
        idle()
    }

    /** The back key, as the device hands it to the topmost window: to its focused view first (before the keyboard), then the window. */
    private fun back() {
        // Taken once, so both key events go to the same window even if the down event closes it.
        val window = top()
        listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { action ->
            val event = KeyEvent(action, KeyEvent.KEYCODE_BACK)
            // A view that consumes the pre-IME event, such as a field closing its keyboard, keeps
            // the window from seeing it.
            if (!window.dispatchKeyEventPreIme(event)) window.dispatchKeyEvent(event)
        }
    }

    /** Delivers a push message with the data [json] as the system does: to the app's declared messaging service. */
    @Suppress("UNCHECKED_CAST")
    private fun push(json: String) {
        // The intent is limited to the app's package and carries the current time as the sent
        // time.
        val intent = Intent(PushMessagingService.ACTION_MESSAGE).setPackage(app.packageName)
            .putExtra(PushMessagingService.EXTRA_SENT_TIME, System.currentTimeMillis())
        // Each top-level JSON field becomes a string extra: primitives by their value, objects and
        // arrays as JSON text, so {"id":5} gives the extra id the string 5.
        JsonParser.parseString(json).asJsonObject.entrySet().forEach { (key, value) ->
            intent.putExtra(key, if (value.isJsonPrimitive) value.asString else value.toString())
        }
        // The service class comes from resolving the intent against the manifest, so only a
        // declared service receives it.
        val service = app.packageManager.resolveService(intent, 0)?.serviceInfo ?: error("no messaging service is declared")
        // The service lives only for this one message: it is created, given the intent with start
        // id 1, and destroyed.
        Robolectric.buildService(Class.forName(service.name) as Class<Service>, intent).create().startCommand(0, 1).destroy()
    }

    /** Taps the system notification with that title or text: opens its intent, and removes it when it cancels itself. */
    private fun openNotification(text: String) {
        val manager = app.getSystemService(NotificationManager::class.java)
        // Takes the first posted notification whose whole title or whole text equals [text].
        val posted = manager.activeNotifications.firstOrNull { text in notificationTexts(it.notification) }
            ?: error("no notification $text")
        (posted.notification.contentIntent ?: error("the notification opens nothing")).send()
        // Removes the notification only when it has FLAG_AUTO_CANCEL, as a tap would on a device.
        if (posted.notification.flags and Notification.FLAG_AUTO_CANCEL != 0) manager.cancel(posted.tag, posted.id)
    }

    /**
     * Title and text, whichever are set; used both for matching and for printing.
     */
    private fun notificationTexts(notification: Notification) = listOfNotNull(
        notification.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString(),
        notification.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString(),
    )

    /** Tells the screen's web view that its page navigated to [url] (as a redirect of the page would). */
    private fun navigate(url: String) {
        // The first web view, in tree order, of the top window.
        val webView = find(top()) { it is WebView } as? WebView ?: error("no web page on the screen")
        // A minimal main-frame redirect request without a user gesture.
        val request = object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders(): Map<String, String> = emptyMap()
        }
        // The app's WebViewClient may take the URL; only when it does not, or when there is no
        // client, does the web view load it.
        if (shadowOf(webView).webViewClient?.shouldOverrideUrlLoading(webView, request) != true) webView.loadUrl(url)
    }

    /** Answers the system's permission request: grants the permissions asked for, or refuses them. */
    private fun answerPermissions(allow: Boolean) {
        // The pending request is taken and cleared first, so an answer is used once even if
        // delivering it throws.
        val (controller, request) = permissionRequest ?: error("no permission is asked for")
        permissionRequest = null
        // The permission names asked for, or empty if the intent carried none.
        val names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES).orEmpty()
        // Granting changes the app's permission state, so later checks pass; a denial leaves that
        // state as it was.
        if (allow) shadowOf(app).grantPermissions(*names)
        // Every permission gets the same answer: all granted or all denied.
        val results = IntArray(names.size) { if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        // Delivered as the activity result of the permission intent to the activity that asked,
        // with the names and results as extras.
        shadowOf(controller.get()).receiveResult(
            request,
            Activity.RESULT_OK,
            Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results),
        )
    }

    /**
     * The device's gallery and files: the user picks one plain file of the kind asked for, a square
     * picture for a picture, else a short text document.
     */
    private fun pick(request: Intent) {
        val picture = request.action == Intent.ACTION_PICK || request.type.orEmpty().startsWith("image/")
        // A fixed file in the cache directory, overwritten on every pick.
        val file = File(app.cacheDir, if (picture) "gallery.png" else "document.txt")
        file.outputStream().use {
            // A picture is a 200×200 single-colour bitmap written as PNG.
            if (!picture) it.write("A plain document.\n".toByteArray())
            else Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(70, 130, 180)) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        println("(the ${if (request.action == Intent.ACTION_PICK) "gallery" else "files"}: ${file.name} picked)")
        // The result goes to the activity shown now; when none is shown, the !! throws.
        shadowOf(shown()!!.get()).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /** A fingerprint sensor, and a fingerprint enrolled. */
    private fun enrolFingerprint() {
        // Sets both the system feature and the BiometricManager answers, so checks through either
        // agree.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).apply {
            setCanAuthenticate(true)
            setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG)
        }
    }

    /** The activity the user sees: the top one that is not finishing. */
    private fun shown(): ActivityController<out Activity>? = activities.lastOrNull { !it.get().isFinishing }

    /**
     * Starts the activity of [intent] as Android does: clear-task finishes the task's activities,
     * clear-top those from the last one of its class up; the one shown pauses, the new one comes
     * up (unless it finishes while it is created), then the others go on as [reconcile] says.
     * A link outside the app is left to the system.
     */
    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent) {
        // A permission request shows no activity here; it is parked for 'permission allow|deny'. A
        // second request replaces the first, and with no activity shown, nothing is parked.
        if (intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS) {
            permissionRequest = shown()?.let { it to intent }
            return
        }
        // Pickers are answered at once by pick() instead of showing a screen.
        if (intent.action in listOf(Intent.ACTION_PICK, Intent.ACTION_GET_CONTENT, Intent.ACTION_OPEN_DOCUMENT)) {
            pick(intent)
            return
        }
        // An explicit component comes first; otherwise the intent is resolved against the declared
        // activities.
        val component = intent.component ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo
            ?.let { android.content.ComponentName(it.packageName, it.name) }
        // A null component also counts as outside, such as a browser link that no activity of the
        // app handles.
        if (component?.packageName != app.packageName) {
            println("(outside the app: ${intent.action} ${intent.dataString.orEmpty()})")
            return
        }
        val activityClass = Class.forName(component.className) as Class<Activity>
        val cleared = when {
            // Clear-task finishes every activity in the task.
            intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0 -> activities.toList()
            // Clear-top finishes everything from the last activity of the same class upward:
            // starting A in [Main, A, B] finishes A and B. With no match, nothing is cleared.
            intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 ->
                activities.indexOfLast { it.get().javaClass == activityClass }.takeIf { it >= 0 }
                    ?.let { activities.subList(it, activities.size).toList() }.orEmpty()
            else -> emptyList()
        }
        // Taken before the finishing, so the activity that was on top is paused even when it is
        // cleared.
        val previous = shown()
        cleared.forEach { it.get().finish() }
        // Only a resumed activity is paused, and remove() marks it as no longer resumed.
        if (previous != null && resumed.remove(previous)) previous.pause()
        // create() comes alone first, so an activity that finishes in onCreate, as MainActivity
        // does on hand-off, is never started or resumed.
        val next = Robolectric.buildActivity(activityClass, intent).create()
        activities += next
        if (!next.get().isFinishing) {
            // Follows the framework's order; visible() attaches the window, so windows() can find
            // it.
            next.start().postCreate(null).resume().visible()
            started += next
            resumed += next
        }
        // The rest of the stack catches up: the activity below stops, and finished ones are
        // destroyed.
        reconcile()
    }

    /**
     * Takes each activity where Android takes it: the shown one resumed (started again when it
     * was stopped), the others stopped, after saving their state, and the finishing ones destroyed.
     */
    private fun reconcile() {
        val shown = shown()
        // Iterates over a copy because finished activities are removed from the list inside the
        // loop.
        activities.toList().filter { it !== shown }.forEach {
            if (resumed.remove(it)) it.pause()
            if (started.remove(it)) {
                // A finishing activity saves no state; one that stays saves it before it stops.
                if (!it.get().isFinishing) it.saveInstanceState(Bundle())
                it.stop()
            }
            // A finished activity is destroyed and dropped; a stopped one that stays keeps its
            // controller for a later restart.
            if (it.get().isFinishing) {
                it.destroy()
                activities -= it
            }
        }
        // add() is true only when the shown activity was stopped, so restart runs only then: after
        // B finishes, A below it restarts and then resumes.
        if (shown != null && started.add(shown)) shown.restart()
        if (shown != null && resumed.add(shown)) shown.resume()
    }

    /**
     * Runs the main-looper work that is due now without moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Lets the app's background work (its server calls) finish, as time passes on a device, runs
     * the main looper until idle, starts each activity the app asked for and ends those that finish.
     */
    private fun settle() {
        // Twenty 50 ms sleeps give the app's background threads about a second of real time to
        // post their results to the main looper.
        repeat(20) {
            Thread.sleep(50)
            idle()
        }
        // Up to 40 rounds, each one a location fix and 2 seconds of looper time so that timers and
        // animations elapse. The loop ends as soon as a round starts no activity and finds nothing
        // to reconcile.
        repeat(40) {
            locate()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            frame()
            // Reads one started activity per round from the shadow's queue; start() may queue
            // more.
            val next = shadowOf(app).nextStartedActivity
            if (next != null) start(next)
            else if (activities.any { it.get().isFinishing } || shown().let { it != null && it !in resumed }) reconcile()
            else return
        }
    }

    /** The device's GPS and network location: a fix at one place, as a phone gives them while time passes. */
    private fun locate() = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).forEach { provider ->
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(provider).apply {
            // The same fixed position for both providers on every call.
            latitude = 52.52
            longitude = 13.405
            // Accuracy in metres, as Location defines it.
            accuracy = 10f
            // The wall time and elapsed time are read fresh on each call, so each fix is newer
            // than the last.
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
    }

    /** Draws the windows as the display's next frame would, so that their running animations move on. */
    private fun frame() = windows().filter { it.width > 0 && it.height > 0 }.forEach {
        // Each window is drawn into a throwaway bitmap of its own size; only the drawing's side
        // effects matter.
        it.draw(Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888)))
    }

    /** The shown activity's windows, lowest first: its own, then its dialogs, sheets and pop-ups. */
    private fun windows(): List<View> {
        val activity = shown()?.get() ?: return emptyList()
        val decor = activity.window.decorView
        // Tokens that belong to the activity: its decor's layout token and window token, then the
        // window token of each owned window, so a pop-up opened from a dialog also counts.
        val tokens = hashSetOf<IBinder>()
        (decor.layoutParams as? WindowManager.LayoutParams)?.token?.let(tokens::add)
        decor.windowToken?.let(tokens::add)
        // windowViews keeps the order in which windows were added, so owned windows come lowest
        // first; a child window is found only if its parent came before it.
        return WindowManagerGlobal.getInstance().windowViews.filter { view ->
            val owned = view === decor || (view.layoutParams as? WindowManager.LayoutParams)?.token in tokens
            if (owned) view.windowToken?.let(tokens::add)
            // Hidden windows are left out of the result, but their tokens still count for their
            // children.
            owned && view.isShown
        }
    }

    /**
     * The topmost shown window takes every action; this throws when no activity is shown.
     */
    private fun top(): View = windows().lastOrNull() ?: error("no activity is shown")

    private fun show() {
        // Settling first means that what is printed is the screen after the app's pending work.
        settle()
        val controller = shown()
        // The module router's stack, flattened and joined, such as 'A 1 > B 2'.
        val modules = BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java).router.flatten()
            .joinToString(" > ") { label(it.item) }
        if (controller == null) {
            println("== no activity (the app is closed) | modules: ${modules.ifEmpty { "none" }}")
        } else {
            val activity = controller.get()
            println("== ${activity.javaClass.simpleName} | modules: ${modules.ifEmpty { "none" }}")
            activity.title?.takeIf { it.isNotEmpty() }?.let { println("title: $it") }
            val windows = windows()
            // Windows above the first are printed after '-- over it:', lowest first.
            windows.forEachIndexed { i, window ->
                if (i > 0) println("-- over it:")
                print(window, "")
            }
            draw(windows)
        }
        permissionRequest?.let { (_, request) ->
            val names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES).orEmpty()
            // Prints the names without their package prefix: android.permission.CAMERA prints as
            // CAMERA.
            println("permission request: ${names.joinToString { it.substringAfterLast('.') }} (permission allow|deny)")
        }
        if (network != null) println("(the device is offline: network on)")
        // Reads the logs from where the last show() stopped; the counter covers every tag, not
        // only the printed ones.
        logTags?.let { tags ->
            ShadowLog.getLogs().drop(logged).also { logged += it.size }.filter { it.tag in tags }.forEach { println("log ${it.tag}: ${it.msg}") }
        }
        ShadowBiometricPrompt.getCurrentPrompt()?.let { println("biometric prompt: ${it.title} (biometric ok|fail|cancel)") }
        app.getSystemService(NotificationManager::class.java).activeNotifications.forEach {
            println("notification: ${notificationTexts(it.notification).joinToString(" | ")}")
        }
    }

    /** Writes the windows, each over the one below (dimmed where it dims what is behind), to the next PNG. */
    private fun draw(windows: List<View>) {
        // The first window sets the image size; if it is not laid out yet, no picture is written
        // and the shot counter does not advance.
        val root = windows.firstOrNull()?.takeIf { it.width > 0 && it.height > 0 } ?: return
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        windows.forEachIndexed { i, window ->
            val params = window.layoutParams as? WindowManager.LayoutParams
            // Dimming applies only to windows above the first that ask for it: a dimAmount of 0.6
            // paints black at alpha 153 over everything drawn so far.
            if (i > 0 && params != null && params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
            }
            // where the window manager places it: by its gravity and offset in the screen
            val frame = Rect(0, 0, window.width, window.height)
            if (params != null) {
                val screen = Rect(0, 0, root.width, root.height)
                // Gravity.apply places the window inside the root's rectangle: a 400 px window
                // with BOTTOM gravity in a 1000 px screen lands at top 600.
                Gravity.apply(params.gravity, window.width, window.height, screen, params.x, params.y, frame)
            }
            // Saving and restoring the canvas makes each window's offset apply to that window
            // only.
            canvas.save()
            canvas.translate(frame.left.toFloat(), frame.top.toFloat())
            window.draw(canvas)
            canvas.restore()
        }
        // Files are numbered from 0 under target/screens, relative to the working directory;
        // mkdirs creates the folder on the first shot.
        val file = File("target/screens/${shot++}.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** A module by its class, or its router's when the class has no name. */
    private fun label(module: ScreenModule<*, *>): String =
        (module.javaClass.simpleName.ifEmpty { module.router.javaClass.simpleName.removeSuffix("Router") + " module" }) +
            " ${module.getId()}"

    /** Prints what of [view] is on the screen: texts, and controls with their ids and states. */
    private fun print(view: View, indent: String) {
        // Skips views that are off screen, together with everything under them.
        if (!onScreen(view)) return
        val text = textOf(view)
        val id = idOf(view)
        val control = view.isClickable || view is EditText || view is Checkable || view is RatingBar
        // A view is printed for its text, or, if it is a control, for its id; unnamed containers
        // print nothing but still indent their children.
        if (text != null || (control && id != null)) {
            val kind = if (control) "[${view.javaClass.simpleName}] " else ""
            // States follow the text: on or off for checkables, the rating such as 3.5 of 5, and
            // disabled only for controls.
            val state = (if (view is Checkable) (if (view.isChecked) " (on)" else " (off)") else "") +
                (if (view is RatingBar) " (${view.rating} of ${view.numStars})" else "") +
                (if (control && !view.isEnabled) " (disabled)" else "")
            // A printed line looks like '[Button] Save #save_button (disabled)'.
            println("$indent$kind${text ?: ""}${id?.let { " #$it" } ?: ""}$state")
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
        }
    }

    /** Shown, and at least partly inside the window (not scrolled away). */
    private fun onScreen(view: View) = view.isShown && view.getGlobalVisibleRect(Rect())

    private fun find(view: View, match: (View) -> Boolean): View? = all(view).firstOrNull(match)

    /** [view] and the views in it that are on the screen. */
    private fun all(view: View): Sequence<View> = if (!onScreen(view)) emptySequence() else sequence {
        // Depth first, parent before children, so a first match is the highest one in tree order;
        // an off-screen group hides all of its children.
        yield(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) yieldAll(all(view.getChildAt(i)))
    }

    /**
     * An empty EditText shows its hint in brackets, such as (E-mail); a blank TextView counts as
     * no text; a WebView's text is its URL; other views use their content description.
     */
    private fun textOf(view: View): String? = when (view) {
        is EditText -> view.text?.toString()?.ifEmpty { view.hint?.toString()?.let { "($it)" } }
        is TextView -> view.text?.toString()?.takeIf { it.isNotBlank() }
        is WebView -> view.url
        else -> view.contentDescription?.toString()
    }

    /**
     * An id such as 0x7f0a0012 has a non-zero top byte and is looked up by name; ids from
     * View.generateViewId stay below 0x01000000 and give null.
     */
    private fun idOf(view: View): String? =
        view.id.takeIf { it != View.NO_ID && it ushr 24 != 0 } // a resource id, not one made at run time
            ?.let { runCatching { view.resources.getResourceEntryName(it) }.getOrNull() }
}

/** The device's calendar: one visible primary calendar, which keeps the events and reminders written to it. */
class DeviceCalendar : ContentProvider() {
    /**
     * Every inserted row in insertion order; the nth row gets id n.
     */
    private val rows = ArrayList<ContentValues>()

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, arguments: Array<String>?, order: String?) =
        MatrixCursor(arrayOf(CalendarContract.Calendars._ID)).apply {
            // A query under calendars returns one row with id 1; other paths return an empty
            // cursor with only the _ID column, whatever the projection or selection.
            if (uri.pathSegments.first() == "calendars") addRow(arrayOf(1L))
        }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // Copied, so later changes the caller makes to its values do not alter the stored row.
        rows += ContentValues(values)
        // Prints the titles of events; reminders and rows without a title are stored silently.
        values?.getAsString(CalendarContract.Events.TITLE)?.let { println("(calendar: event \"$it\" added)") }
        // The new id is the row count after insertion, appended to the given URI, so the first
        // event gives events/1.
        return ContentUris.withAppendedId(uri, rows.size.toLong())
    }

    override fun getType(uri: Uri): String? = null
    /**
     * Updates and deletes change nothing and report 0 rows.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, arguments: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, arguments: Array<String>?) = 0
}
