package com.elberex.core.screens.profile

import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.screens.types.base.interactor.Interactor

/**
 * The data of a profile dashboard (the user's own or an employee's): its widgets from the server.
 */
abstract class BaseProfileMainInteractor(protected val manager: ConfigurationManager) : Interactor() {

    /** Whether the server can be reached now. */
    abstract fun isOnline(): Boolean

    /** The widgets of user [id] as manager [managerId] sees them (-1: the user's own dashboard). */
    abstract suspend fun getWidgets(id: Int, managerId: Int): TabsWidgets
}
