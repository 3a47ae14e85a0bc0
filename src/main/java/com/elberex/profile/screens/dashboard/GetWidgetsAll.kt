/*
 * Chooses where the dashboard widgets come from, based on connectivity and on how the server
 * request ends.
 */
package com.elberex.profile.screens.dashboard

import com.elberex.core.app.BaseApp
import com.elberex.core.data.user.UserStorage
import com.elberex.core.view.results_widget.Widget
import com.elberex.profile.screens.profile.ProfileMainInteractor
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException

/**
 * The dashboard's widgets: the server's when online; when offline, or when the server request
 * fails, the ones built from local data (they start with the offline banner, whose reason is
 * [OFFLINE_NO_NETWORK] or [OFFLINE_SERVER_ERROR]).
 */
internal suspend fun ProfileMainInteractor.getWidgetsAll(): List<Widget> {
    // Offline: no request is made; the local widgets get the no-network reason.
    if (!isOnline()) return getLocalWidgets(OFFLINE_NO_NETWORK).progressWidgets
    // The user id is read from UserStorage through the app assembly for each call.
    val userId = BaseApp.getApplication().assembly.getInstance(UserStorage::class.java).user.id
    return try {
        getWidgets(userId, -1).progressWidgets
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the caller's coroutine still stops instead of falling back
        // to local widgets.
        throw e
    } catch (e: Exception) {
        // An IOException counts as no network; any other exception counts as a server error.
        getLocalWidgets(if (e is IOException) OFFLINE_NO_NETWORK else OFFLINE_SERVER_ERROR).progressWidgets
    }
}

/**
 * The two reasons passed to getLocalWidgets, so the offline banner can tell them apart.
 */
internal const val OFFLINE_NO_NETWORK = 0
internal const val OFFLINE_SERVER_ERROR = 1
