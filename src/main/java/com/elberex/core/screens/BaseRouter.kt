/*
 * Routes a module's screens and turns Navigation requests into screen changes or system intents.
 * Opening a module builds its back stack in two passes: start, overridden by each module, queues
 * steps with addScreenToBuffer, and handleArguments runs them in queue order once start has
 * returned. navigate dispatches by request type: back, forward to a screen, URLs and sharing
 * through the application, an app restart, or support. removeStack trims the router's stack by
 * walking from the current node up through its parents.
 */
package com.elberex.core.screens

import android.content.Intent
import android.net.Uri
import com.elberex.common_utils.navigation.Navigation
import com.elberex.commonresources.data.api.Image
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LauncherIntent
import com.elberex.core.experemental.navigation.ScreenNavigation
import com.elberex.core.data.Badges
import com.elberex.core.data.Reward
import com.elberex.core.parser.Deeplink
import com.elberex.core.screens.rewards_cmn.rewards_infinity.RewardsCategoryScreen
import com.elberex.core.screens.support_chooser.EmailAppLauncher
import com.elberex.core.screens.support_chooser.MessagesModuleLauncher
import com.elberex.modules.ModuleArguments
import com.elberex.modules.ModuleManager
import com.elberex.core.screens.certificates.certificate.CertificateArguments
import com.elberex.core.screens.certificates.certificate.CertificateScreen
import com.elberex.core.screens.full_image.FullImageArguments
import com.elberex.core.screens.full_image.FullImageScreen
import com.elberex.router.Router
import com.elberex.screens.ResultScreenArguments
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import com.elberex.screens.routing.RouterWrapper

/**
 * The router of a module's screens that also carries out [Navigation] requests from screens and
 * view models. A module's router handles its own requests (LegacyNavigation) first and passes the
 * others here.
 */
open class BaseRouter(router: Router<Screen<*, *, *, *, *>>) : RouterWrapper(router) {

    /**
     * Steps queued by addScreenToBuffer; handleArguments empties it.
     */
    private val buffer = mutableListOf<() -> Unit>()

    override fun handleArguments(arguments: ModuleArguments?) {
        start(arguments?.deeplink)
        // Each step is taken off the front before it runs, so a step that queues another gets it
        // run in the same loop, after the steps already waiting.
        while (buffer.isNotEmpty()) buffer.removeAt(0).invoke()
    }

    /**
     * Queues one step of building the back stack (e.g. from a deeplink); the steps run in the
     * order they were queued once [start] has returned.
     */
    fun addScreenToBuffer(step: () -> Unit) {
        buffer += step
    }

    /**
     * Takes the screens that [items] name (same class, equal arguments) off the current stack,
     * together with every screen above them; the root screen stays.
     */
    fun removeStack(vararg items: StackItem) {
        // The path from the current node down to the root: index 0 is the current screen, the last
        // entry is the root.
        val path = generateSequence(router.currentItemNode) { it.parent }.toList()
        // lastOrNull picks the matching node nearest the root, so every screen above it goes too.
        // Example: with root, A, B, A2 and A2 equal to A, the node found is A and both B and A2 go
        // with it. When nothing matches, nothing changes.
        val lowest = path.lastOrNull { node -> items.any { it.matches(node.data?.item) } } ?: return
        // A match on the root itself has no parent, so the call returns and the root stays.
        val target = lowest.parent ?: return
        // Steps back until the node just below the match is current; stops early once back()
        // reports it could not go back.
        while (router.currentItemNode != target && router.back()) Unit
    }

    /** Opens the module's first screens, at [deeplink] when the module is opened by a link. */
    open fun start(deeplink: Deeplink?) {}

    /**
     * A Navigation type not listed here is ignored, since the when is a statement.
     */
    open fun navigate(navigation: Navigation) {
        when (navigation) {
            is Navigation.Back -> navigation.mark?.let { back(it) } ?: back()
            is Navigation.Url -> openUrl(navigation.url)
            is ScreenNavigation.Forward -> forward(navigation.screen, navigation.arguments)
            is ShareLink -> shareLink(navigation.link)
            is RestartActivity -> {
                // The module manager is cleared before the launcher activity starts; CLEAR_TASK
                // asks the system to drop the activities of the current task.
                BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java).clear()
                BaseApp.getApplication().startActivity(LauncherIntent(null).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK))
            }
            is Support -> if (navigation.withoutMessages) {
                EmailAppLauncher().start(null, true, null)
            } else {
                BaseApp.getApplication().assembly.getInstance(MessagesModuleLauncher::class.java).launch()
            }
        }
    }

    /** Shows [image] on the whole screen. */
    fun startFullImageScreen(image: Image?) {
        forward(FullImageScreen::class.java, FullImageArguments(image))
    }

    /** Closes the current screen and hands [result] to the screen below it; false when there is none. */
    fun backWithResult(result: ResultScreenArguments): Boolean {
        // The result goes to whatever screen is current after back(); when back() fails it is not
        // delivered at all.
        if (!back()) return false
        currentScreen?.setResultArguments(result)
        return true
    }

    /** Offers [link] to the apps that share text (the system share sheet). */
    private fun shareLink(link: String) {
        // The chooser has no title. NEW_TASK is needed because startActivity is called on the
        // application context rather than on an activity.
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link)
        BaseApp.getApplication()
            .startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Opens [url] in the app that handles it (a browser for web links). */
    private fun openUrl(url: String) {
        // NEW_TASK for the same reason as in shareLink: the intent is started from the application
        // context.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        BaseApp.getApplication().startActivity(intent)
    }

    /** A screen on the stack: its class and the arguments it was opened with. */
    class StackItem(
        val screenClass: Class<out Screen<*, *, *, *, *>>,
        val arguments: ScreenArguments?,
    ) {
        /**
         * The class must be exactly screenClass (a subclass does not match), and the arguments
         * must be equal by equals; null arguments match only null.
         */
        fun matches(screen: Screen<*, *, *, *, *>?): Boolean =
            screen != null && screen.javaClass == screenClass && screen.arguments == arguments
    }

    /** Shares a link through the system share sheet. */
    class ShareLink(val link: String) : Navigation()

    /**
     * Starts the app again from its launcher activity in a fresh task, every module and screen made
     * again (e.g. in the language just chosen).
     */
    class RestartActivity : Navigation()

    /** Reaches the company's support: by e-mail when [withoutMessages], else in the messages module. */
    class Support(val withoutMessages: Boolean) : Navigation()

    /**
     * These builders only create Navigation objects for view models to hand to navigate; they move
     * nothing themselves.
     */
    companion object {
        fun toShareLink(link: String): Navigation = ShareLink(link)

        fun restartActivity(): Navigation = RestartActivity()

        /** Reaches the company's support ([Support]). */
        fun toSupportScreen(withoutMessages: Boolean): Navigation = Support(withoutMessages)

        /** Opens the PDF at [url] in the app that views PDFs. */
        fun toPdfScreen(url: String): Navigation = Navigation.Url(url)

        /** Shows [image] on the whole screen (FullImageScreen). */
        fun toFullImageScreen(image: Image?): Navigation =
            ScreenNavigation.Forward(FullImageScreen::class.java, FullImageArguments(image))

        /** Same as [toFullImageScreen]. */
        fun navigateToFullImageScreen(image: Image?): Navigation = toFullImageScreen(image)

        /**
         * A badge of the user ([userId]): shown as its category's list with that badge alone. The
         * other values tell where it was opened from (a rating, an award list of [managerId]).
         */
        @Suppress("UNUSED_PARAMETER")
        fun toRewardDetailsScreen(reward: Reward, isRating: Boolean, details: Int, managerId: Int?, userId: Int): Navigation =
            ScreenNavigation.Forward(
                RewardsCategoryScreen::class.java,
                RewardsCategoryScreen.Arguments(reward.categoryName.orEmpty(), listOf(Badges(reward.id, reward.name, reward.categoryId, reward.scores)))
            )

        /** Opens the certificates of the entity [entityType] [id] (CertificateScreen). */
        fun navigateToCertificateScreen(entityType: String, id: Int): Navigation =
            ScreenNavigation.Forward(CertificateScreen::class.java, CertificateArguments(entityType, id))
    }
}
