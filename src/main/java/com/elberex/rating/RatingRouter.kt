/*
 * Starts the rating module on the details screen and forwards the links of rated materials to the
 * module manager.
 */
package com.elberex.rating

import com.elberex.core.app.BaseApp
import com.elberex.core.data.user.UserStorage
import com.elberex.core.parser.Deeplink
import com.elberex.core.screens.BaseRouter
import com.elberex.modules.ModuleManager
import com.elberex.rating.screens.detalization.DetalizationArguments
import com.elberex.rating.screens.detalization.DetalizationScreen
import com.elberex.router.Router
import com.elberex.screens.Screen
import javax.inject.Inject

/**
 * The rating module (type "achievements"): the rating details of the user that the link names
 * ("user/{id}"), else of the user logged in.
 */
class RatingRouter @Inject constructor(
    router: Router<Screen<*, *, *, *, *>>,
    private val userStorage: UserStorage
) : BaseRouter(router) {

    override fun start(deeplink: Deeplink?) {
        // When the first segment read is "user", the next one is parsed as the id. No link,
        // another segment or a non-numeric id gives null, and then the logged-in user's id is
        // used.
        val userId = if (deeplink?.nextSegmentOrNull == "user") deeplink.nextSegmentOrNull?.toIntOrNull() else null
        setRoot(DetalizationScreen::class.java, DetalizationArguments(userId ?: userStorage.user.id))
    }

    /** Opens an in-app or web [link] (of a rated material) through the modules. */
    fun openLink(link: String) {
        // Looks up the module manager in the app assembly on each call.
        BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java).forward(link)
    }
}
