/*
 * Hosts a module's screens in one container and keeps them in step with the module's router. After
 * each navigation the controller hides the old current screen, shows the new one, has the
 * container manager swap their views and destroys every removed entry. showModule and removeModule
 * do the same when the module manager switches or drops a module. Lifecycle calls go to the
 * current module and screen, and a screen only gets showed while the activity is resumed. System
 * back and the home button both end in back.
 */
package com.elberex.screens.android.app.activity

import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.elberex.R
import com.elberex.core.app.BaseApp
import com.elberex.core.container_manager.AnimatedContainerManager
import com.elberex.core.container_manager.animations.SlideInViewAnimation
import com.elberex.core.container_manager.animations.SlideOutViewAnimation
import com.elberex.modules.ModuleManager
import com.elberex.router.NavigationController
import com.elberex.router.navigation.Navigation
import com.elberex.router.navigation.NavigationKey
import com.elberex.router.navigation.NavigationState
import com.elberex.screens.Screen
import com.elberex.screens.ScreenModule
import com.elberex.screens.container_manager.ContainerManager
import com.elberex.screens.routing.RouterWrapper

/**
 * An activity that shows the screens of the module on top of the [ModuleManager]'s history: the
 * current screen's view sits in [activityContainer], its title and menu in the action bar. Every
 * navigation of the module's router moves the screens through their lifecycle and hands the view
 * change to the [ContainerManager]; back closes the screen, then the module, then the activity.
 */
abstract class BaseModuleActivity : AppCompatActivity() {
    /**
     * Fetched from the app assembly the first time it is used.
     */
    protected val moduleManager: ModuleManager by lazy {
        BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java)
    }

    /**
     * Set by bindView from the layout's container, or by a subclass; reading it before then
     * throws.
     */
    lateinit var activityContainer: ViewGroup
    var progress: View? = null
    /**
     * Set in showModule; reading it before any module is shown throws.
     */
    lateinit var currentModuleRouter: RouterWrapper
    protected var currentModule: ScreenModule<*, *>? = null
    /**
     * Lazy, so a subclass's getContainerManager override is first called when a view change needs
     * it.
     */
    private val screenContainerManager by lazy { getContainerManager() }
    /**
     * Set by onResume and cleared by onPause, so show only calls showed while the activity is in
     * front.
     */
    private var resumed = false

    abstract val layoutResource: Int

    private val screenController = object : NavigationController<Screen<*, *, *, *, *>> {
        override fun handle(
            key: NavigationKey,
            state: NavigationState<Screen<*, *, *, *, *>>,
            navigation: Navigation<Screen<*, *, *, *, *>>
        ) {
            // add is the new current screen and remove the one current before. When both are the
            // same screen, nothing is swapped, but removed entries are still destroyed.
            val add = state.currentNode?.data?.item
            val remove = navigation.from?.item
            if (add !== remove) {
                remove?.let(::hide)
                add?.let(::show)
                screenContainerManager.applyViewChanges(key, activityContainer, add, remove)
            }
            // Removed screens are destroyed only after the view change has been handed to the
            // container manager.
            navigation.removed.forEach { it.item.destroy() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // bindView comes first, so activityContainer is set before the module manager is given
        // this activity.
        bindView()
        // System back goes through back, so a screen or module closes before the activity does.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                back()
            }
        })
        // An activity that is already finishing is never attached.
        if (!isFinishing) {
            moduleManager.attach(this)
        }
    }

    open fun bindView() {
        setContentView(layoutResource)
        // an activity whose layout names its container otherwise sets it after this
        findViewById<ViewGroup?>(R.id.container)?.let { activityContainer = it }
        progress = findViewById(R.id.progress)
    }

    /**
     * Slide in and slide out by default; a subclass may override for other transitions.
     */
    open fun getContainerManager(): ContainerManager =
        AnimatedContainerManager(SlideInViewAnimation(), SlideOutViewAnimation())

    /**
     * Called each time a module becomes current, so its router reports navigations to
     * screenController.
     */
    open fun addPostNavigationControllerToModuleRouter() {
        currentModuleRouter.addRouterPostNavigationController(screenController)
    }

    /** Shows the module's current screen in the place of the one shown before. */
    open fun showModule(module: ScreenModule<*, *>) {
        // Showing the current module again does nothing.
        if (module === currentModule) return
        val remove = currentModule?.router?.currentScreen
        remove?.let(::hide)
        currentModule = module
        currentModuleRouter = module.router
        addPostNavigationControllerToModuleRouter()
        val add = currentModuleRouter.currentScreen
        add?.let(::show)
        // Module switches always use the Replace transition.
        screenContainerManager.applyViewChanges(NavigationKey.Replace, activityContainer, add, remove)
    }

    /** Ends the screens of a module taken off the history. */
    fun removeModule(module: ScreenModule<*, *>) {
        // Takes every screen of the module's router in the reverse of flatten's order. Each one is
        // hidden, its view is taken out only if it still sits in this container, and then it is
        // destroyed.
        val screens = module.router.router.flatten().map { it.item }.asReversed()
        screens.forEach(::hide)
        screens.forEach {
            it.view.root?.takeIf { root -> root.parent === activityContainer }?.let { _ -> it.view.removeFromContainer(activityContainer) }
            it.destroy()
        }
        // Clearing currentModule lets the next showModule run and stops lifecycle calls from
        // reaching the removed module.
        if (module === currentModule) currentModule = null
    }

    val currentScreen: Screen<*, *, *, *, *>?
        get() = currentModule?.router?.currentScreen

    private fun show(screen: Screen<*, *, *, *, *>) {
        // A screen is built only the first time it is shown: its view is initialised, then it is
        // constructed, then created.
        if (!screen.isConstructed) {
            screen.view.initAndroidView(activityContainer, progress, this)
            screen.construct()
            screen.created()
        }
        val root = screen.view.root
        if (root.parent !== activityContainer) {
            // a view still in the container of the activity this one replaced (a link opened the app again) moves here
            (root.parent as? ViewGroup)?.removeView(root)
            screen.view.addToContainer(activityContainer)
        }
        screen.view.setActionBar(supportActionBar)
        // The menu is rebuilt for the new screen through onCreateOptionsMenu.
        invalidateOptionsMenu()
        // While paused, showed waits for onResume.
        if (resumed) screen.showed()
    }

    private fun hide(screen: Screen<*, *, *, *, *>) {
        // Paused first, then hidden, for every screen that stops being current.
        screen.paused()
        screen.hided()
    }

    /** Closes the current screen, else the current module, else the activity. */
    open fun back() {
        val screen = currentScreen
        // A screen can veto back, and then nothing else happens.
        if (screen != null && !screen.canGoBack()) return
        // Tries the module's router, then the module manager; only when both refuse does the
        // activity finish.
        if (currentModule?.router?.back() != true && !moduleManager.back()) {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Set before showed, so screens shown from now on also get showed.
        resumed = true
        currentModule?.onResume()
        currentScreen?.showed()
    }

    override fun onPause() {
        // Cleared first, so a screen shown during the pause does not get showed.
        resumed = false
        currentScreen?.paused()
        currentModule?.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        // Detached so the module manager stops using this activity.
        moduleManager.detach(this)
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        currentScreen?.view?.onConfigurationChanged(newConfig)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // With no current screen there is no menu.
        val view = currentScreen?.view ?: return false
        // A zero id means the screen has no menu file, but it can still add items in prepareMenu.
        if (view.menuResourceId != 0) {
            menuInflater.inflate(view.menuResourceId, menu)
        }
        view.prepareMenu(menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home arrow behaves like back.
        if (item.itemId == android.R.id.home) {
            back()
            return true
        }
        // Items the screen does not handle fall through to the default handling.
        return currentScreen?.view?.onMenuItemSelected(item) == true || super.onOptionsItemSelected(item)
    }
}
