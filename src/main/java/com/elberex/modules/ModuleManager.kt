/*
 * Keeps a stack of ScreenModules in a Router and mirrors it onto whichever BaseModuleActivity is
 * attached. Modules come from the factory with their arguments set and are started once, tracked
 * in started, which builds, shows and hands them this manager. The post-preparing controller
 * destroys modules the router reports as removed and reshows the new top after back navigation.
 * Modules may be pushed while no activity is attached, so attach starts pending ones and shows the
 * top when an activity arrives.
 */
package com.elberex.modules

import android.content.Context
import android.content.Intent
import com.elberex.core.annotations.SingleModuleContainer
import com.elberex.core.app.BaseApp
import com.elberex.core.module.SupportModuleFactory
import com.elberex.core.parser.BaseWebUrlConsts
import com.elberex.core.parser.Deeplink
import com.elberex.core.parser.Url
import com.elberex.router.NavigationController
import com.elberex.router.Router
import com.elberex.router.navigation.Navigation
import com.elberex.router.navigation.NavigationKey
import com.elberex.router.navigation.NavigationState
import com.elberex.screens.ScreenModule
import com.elberex.screens.android.app.activity.BaseModuleActivity
import com.elberex.screens.android.module.AndroidContainerModule
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Keeps the app's history of modules and shows the one on top in the activity attached to it. A
 * module is made by the [SupportModuleFactory] from its id; the root module picks the activity
 * (its container activity, else the single-module one), and the modules above it are shown there.
 */
@Singleton
class ModuleManager @Inject constructor(
    private val context: Context,
    private val moduleFactory: SupportModuleFactory
) {
    val router = Router<ScreenModule<*, *>>()
    /**
     * Null between detach and the next attach; show and destroy then skip the activity but still
     * update module state.
     */
    var activity: BaseModuleActivity? = null
        private set

    init {
        // a module taken off the history ends with its screens
        router.addPostPreparingController(object : NavigationController<ScreenModule<*, *>> {
            override fun handle(key: NavigationKey, state: NavigationState<ScreenModule<*, *>>, navigation: Navigation<ScreenModule<*, *>>) {
                navigation.removed.forEach { destroy(it.item) }
                // Only back navigation reshows the new top here; forward and replace paths show
                // their module through start.
                router.currentItem?.takeIf { key == NavigationKey.Back || key == NavigationKey.BackToMark }?.let(::show)
            }
        })
    }

    /** Makes the module the only one, in its own activity. */
    fun rootModule(id: Int, arguments: ModuleArguments?) {
        val module = create(id, arguments) ?: return
        router.setNewRoot(module)
        // A module without its own container activity falls back to the class registered under
        // SingleModuleContainer.
        val activityClass = module.getContainerActivityClass()
            ?: BaseApp.getApplication().assembly.getNamedInstance(Class::class.java, SingleModuleContainer::class.java)
        val current = activity
        // Reuses the live activity when it is already the right class. Otherwise a new task is
        // launched, and the new root is started when that activity calls attach.
        if (current != null && current.javaClass == activityClass && !current.isFinishing) {
            start(module)
        } else {
            context.startActivity(
                Intent(context, activityClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
        }
    }

    /** Puts the module in the place of every module above the root. */
    fun replaceModule(id: Int, arguments: ModuleArguments?) {
        val module = create(id, arguments) ?: return
        // On an empty stack the module becomes the root, because there is nothing above a root to
        // replace.
        if (router.isEmpty) router.setNewRoot(module) else router.replaceOnContainer(module)
        start(module)
    }

    /**
     * Opens the module an in-app url names (`.../type/moduleId/...`) on top of the current one;
     * the rest of the path is the module's deeplink. A link flagged "clear_stack" puts the module
     * in the place of every module above the root; one flagged "single_screen" for the module on
     * top opens its screen there, without another copy of the module.
     */
    fun forward(url: String) {
        val deeplink = Deeplink(Url(url))
        // The first segment is the module type and is skipped. A url without it, or whose second
        // segment is not an integer, is ignored. Example: .../tasks/12/item/5 opens module 12 with
        // item/5 left for its deeplink.
        deeplink.nextSegmentOrNull ?: return
        val id = deeplink.nextSegmentOrNull?.toIntOrNull() ?: return
        val arguments = ModuleArguments(deeplink)
        val flags = BaseWebUrlConsts()
        val current = router.currentItem
        // single_screen applies only when the top module already has this id. Its router then
        // receives the new arguments, and no module is created or pushed.
        if (deeplink.url.queries[flags.QUERY_IS_SINGLE_SCREEN] == "true" && current?.getId() == id) {
            return current.router.handleArguments(arguments)
        }
        val module = create(id, arguments) ?: return
        when {
            router.isEmpty -> router.setNewRoot(module)
            deeplink.url.queries[flags.QUERY_CLEAR_STACK] == "true" -> router.replaceOnContainer(module)
            else -> router.forward(module)
        }
        start(module)
    }

    /** Opens again the modules of a saved state above the current one. */
    fun fromState(state: ModuleRouterState) {
        // Ids the factory cannot build are skipped, so the restored stack may be shorter than the
        // saved one.
        state.moduleIds.forEach { id ->
            val module = create(id, null) ?: return@forEach
            router.forward(module)
            start(module)
        }
    }

    /** Closes the module on top; false when it is the root or the first module above a container. */
    fun back(): Boolean = router.flatten().let { it.size > 2 || it.size == 2 && it[0].item !is AndroidContainerModule<*> } && router.back()

    /** Ends every module with its screens and empties the history: the next activity starts the app afresh. */
    fun clear() {
        router.flatten().asReversed().forEach { destroy(it.item) }
        router.clear()
    }

    /** The ids of the modules above the root, to open again with [fromState]. */
    fun saveState(): List<Int> = router.flatten().drop(1).map { it.item.getId() }

    /** Called by the activity that shows modules: shows the module on top, starting it if new. */
    fun attach(activity: BaseModuleActivity) {
        this.activity = activity
        // Starts modules pushed while no activity was attached; started stops running modules from
        // being built twice.
        router.flatten().map { it.item }.filter { it !in started }.forEach(::start)
        router.currentItem?.let(::show)
    }

    /**
     * Ignores a detach from an older activity, so a newer activity that attached first stays
     * attached.
     */
    fun detach(activity: BaseModuleActivity) {
        if (this.activity === activity) {
            this.activity = null
        }
    }

    /**
     * Modules already built and started; destroy removes each one, so a recreated module starts
     * afresh.
     */
    private val started = HashSet<ScreenModule<*, *>>()

    private fun create(id: Int, arguments: ModuleArguments?): ScreenModule<*, *>? =
        moduleFactory.create(id)?.also {
            @Suppress("UNCHECKED_CAST")
            (it as ScreenModule<*, ModuleArguments?>).arguments = arguments
        }

    private fun start(module: ScreenModule<*, *>) {
        // A repeated start is a no-op, so attach and the navigation methods can all call it for
        // the same module.
        if (!started.add(module)) return
        module.beforeStart()
        module.build()
        show(module)
        module.start(this)
    }

    private fun show(module: ScreenModule<*, *>) {
        // Container modules are never added to the activity; only the modules above them are shown
        // there.
        if (module !is AndroidContainerModule<*>) {
            activity?.showModule(module)
        }
    }

    private fun destroy(module: ScreenModule<*, *>) {
        started.remove(module)
        if (module !is AndroidContainerModule<*>) {
            activity?.removeModule(module)
        }
        // Runs even with no activity attached, so the module always ends, whether or not its views
        // were removed.
        module.onDestroy()
    }
}
