/*
 * Shows the main module's screens with a navigation drawer. If the main module is not yet the
 * router's root, it only passes the start on and finishes. onCreate chooses between these two
 * paths. In the main path, bindDrawer wires the drawer to the app event bus and to
 * FullSyncService, and onDestroy unhooks it. Links come in through onCreate and onNewIntent and
 * reach the module manager through openLink. Module ids saved in onSaveInstanceState are read back
 * in onCreate.
 */
package com.elberex.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.elberex.ElberexApp
import com.elberex.R
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LauncherIntent
import com.elberex.core.app.LocaleManager
import com.elberex.core.parser.ApplicationState
import com.elberex.core.parser.WebUrlConverter
import com.elberex.core.events.CoreEvents
import com.elberex.core.navigation.controllers.ActionBarNavigationController
import com.elberex.core.services.FullSyncService
import com.elberex.modules.ExitModuleDescription
import com.elberex.screens.ScreenModule
import com.elberex.view.menu.DrawerMenuController
import com.elberex.core.screens.MainModuleArguments
import com.elberex.modules.ContainerRouterStateModuleArguments
import com.elberex.modules.ElberexLegacyModuleFactory
import com.elberex.modules.MainModule
import com.elberex.providers.ActivityDependencies
import com.elberex.screens.android.app.activity.ContainerActivity

/**
 * The launcher and the activity of the main module. Started by the launcher (or a link), it hands
 * the start to the authorization module, with the link it was opened with or the modules it
 * showed before the app was stopped; the authorization module opens the main module here again.
 */
class MainActivity : ContainerActivity() {
    private var drawer: DrawerLayout? = null
    private var drawerMenuController: DrawerMenuController? = null

    override val layoutResource: Int
        get() = R.layout.activity_main

    /** Resources in the interface language the user chose, as in [SingleModuleActivity]. */
    override fun attachBaseContext(newBase: Context) {
        // The LocaleManager instance comes from the app's assembly, so every activity shares the
        // same language choice.
        super.attachBaseContext(BaseApp.getApplication().assembly.getInstance(LocaleManager::class.java).onAttach(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registered on every create, before either path runs, so this activity's dependencies are
        // available to whatever runs during onCreate.
        BaseApp.getApplication().assembly.addDependencyContainer(ActivityDependencies(this))
        // Only this path shows anything: the main module is already the root, for example when the
        // authorization module reopens this activity.
        if (moduleManager.router.root is MainModule) {
            super.onCreate(savedInstanceState)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            // bindDrawer looks views up by id, so it must run after super.onCreate.
            bindDrawer()
            // A recreated activity does not reopen its link; otherwise the same link would be
            // forwarded a second time.
            if (savedInstanceState == null) openLink(intent)
            return
        }
        // The url extra takes precedence over the intent's data URI: a view intent with data and
        // no extra uses its data string.
        val url = intent.getStringExtra(EXTRA_URL) ?: intent.dataString
        // Saved module ids take precedence over a link, so a restored activity returns to the
        // modules it showed before rather than to the link it was first opened with.
        val saved = savedInstanceState?.getIntArray(STATE_MODULES)
        val arguments = when {
            saved != null -> ContainerRouterStateModuleArguments(saved.toList())
            url != null -> MainModuleArguments(url, intent)
            else -> null
        }
        // a finishing activity shows no module
        finish()
        // The router then roots the authorization module even though this activity is finishing;
        // with null arguments, that is a plain launcher start.
        super.onCreate(savedInstanceState)
        moduleManager.rootModule(ElberexLegacyModuleFactory.AUTHORIZATION_MODULE_ID, arguments)
    }

    /** The drawer: module rows, the user's header, sync, and the exit row with the app version. */
    private fun bindDrawer() {
        drawer = findViewById(R.id.drawer_layout)
        // The !! relies on drawer_layout being in activity_main; a layout without it would throw
        // here.
        drawerMenuController = DrawerMenuController(drawer!!, moduleManager).also {
            // The controller listens to app events and to sync progress; onDestroy removes both
            // listeners.
            BaseApp.getApplication().appEventBus.addListener(it)
            BaseApp.getApplication().assembly.getInstance(FullSyncService::class.java).addListener(it)
        }
        val exit = ExitModuleDescription(this)
        findViewById<ImageView>(R.id.exit_icon).setImageResource(exit.drawable)
        findViewById<TextView>(R.id.version).text = exit.version
        // Exit closes the drawer and only fires Logout(true) on the event bus; this activity does
        // not end the session itself.
        findViewById<View>(R.id.exit).setOnClickListener {
            drawer?.closeDrawers()
            BaseApp.getApplication().appEventBus.fireEvent(CoreEvents.Logout(true))
        }
    }

    /** The action bar of each screen shown, as in [SingleModuleActivity]: hidden over a screen with its own toolbar. */
    override fun addPostNavigationControllerToModuleRouter() {
        super.addPostNavigationControllerToModuleRouter()
        currentModuleRouter.addRouterPostNavigationController(ActionBarNavigationController(this))
    }

    /** A module shown (from the drawer, a link or back) closes the drawer over it. */
    override fun showModule(module: ScreenModule<*, *>) {
        super.showModule(module)
        // Runs after super.showModule so that the operators see the module just shown.
        currentModuleRouter.router.reapplyAllOperatorsToCurrentState()
        drawer?.closeDrawers()
        // Marks the shown module's row in the drawer by its module id.
        drawerMenuController?.setSelectedModuleId(module.getId())
    }

    /** Back closes the open drawer first. */
    override fun back() {
        val drawer = drawer
        // Only the START edge is checked and closed, because the drawer sits on that edge.
        if (drawer != null && drawer.isDrawerVisible(GravityCompat.START)) drawer.closeDrawer(GravityCompat.START) else super.back()
    }

    /** A screen kept from the activity a link replaced still calls that one: the drawer opens in the one shown. */
    override fun openDrawer() {
        val shown = moduleManager.activity
        // The identity check keeps an activity from forwarding to itself, and the type check skips
        // a shown activity that has no drawer.
        if (shown is ContainerActivity && shown !== this) shown.openDrawer() else drawer?.openDrawer(GravityCompat.START)
    }

    /** Home opens the drawer on a module's first screen, else goes back. */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val drawer = drawer
        // A router length of at most 1 means the module holds one screen or none, so Home opens
        // the drawer. At length 2, after one forward, super handles Home as back. A null module or
        // router counts as 0.
        if (item.itemId == android.R.id.home && drawer != null && (currentModule?.router?.router?.length ?: 0) <= 1) {
            drawer.openDrawer(GravityCompat.START)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Removes exactly the listeners that bindDrawer added; an instance that took the hand-off
        // path never built the controller, so nothing is removed.
        drawerMenuController?.let {
            BaseApp.getApplication().appEventBus.removeListener(it)
            BaseApp.getApplication().assembly.getInstance(FullSyncService::class.java).removeListener(it)
        }
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A link delivered to the running activity always opens over the current module; there is
        // no saved-state check here.
        openLink(intent)
    }

    /** Opens the module a link names over the current one; a web link is converted first. */
    private fun openLink(intent: Intent) {
        // Same precedence as in onCreate: the url extra, then the data URI; an intent with neither
        // is ignored.
        val url = intent.getStringExtra(EXTRA_URL) ?: intent.dataString ?: return
        moduleManager.forward(
            if (intent.getBooleanExtra(LauncherIntent.EXTRA_POST_CONVERT, false)) {
                BaseApp.getApplication().assembly.getInstance(WebUrlConverter::class.java)
                    .convert(url, ApplicationState.RUNNING_APP).stringUrl
            } else url
        )
    }

    override fun onStart() {
        // isCoreActivityVisible is true only between onStart and onStop of this activity.
        super.onStart()
        (application as ElberexApp).isCoreActivityVisible = true
    }

    override fun onStop() {
        (application as ElberexApp).isCoreActivityVisible = false
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written after super's state; onCreate reads these module ids back under STATE_MODULES.
        outState.putIntArray(STATE_MODULES, moduleManager.saveState().toIntArray())
    }

    companion object {
        /** The link the app is opened at. */
        const val EXTRA_URL = "url"
        /**
         * Bundle key of the saved module id list.
         */
        private const val STATE_MODULES = "modules"
    }
}
