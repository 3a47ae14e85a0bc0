package com.elberex.authorization

import com.elberex.core.app.BaseApp
import com.elberex.core.data.user.UserStorage
import com.elberex.core.screens.BaseRouter
import com.elberex.modules.ModuleArguments
import com.elberex.router.Router
import com.elberex.screens.Screen

/**
 * The router of the authorization module. A user still logged in goes on to the main module at
 * once; the app opens the main module with [startMainModule].
 */
abstract class AuthRouter(router: Router<Screen<*, *, *, *, *>>) : BaseRouter(router) {

    abstract fun startMainModule()

    override fun handleArguments(arguments: ModuleArguments?) {
        super.handleArguments(arguments)
        if (BaseApp.getApplication().assembly.getInstance(UserStorage::class.java).isLoggedIn()) {
            startMainModule()
        }
    }
}
