/*
 * Gives other modules the update feature's router, screen navigation, screen class and server
 * calls through one interface.
 */
package com.elberex.update_api

import android.app.Activity
import com.elberex.common_utils.navigation.Navigation
import com.elberex.screens.Screen
import com.elberex.update_api.network.UpdateApiService

/** The app update feature: its screen, the router that installs the new build, its server calls. */
interface UpdateFeatureApi {
    /**
     * Takes an Activity because installing starts an activity from it, as ApkUpdateRouter does.
     */
    fun getRouter(activity: Activity): UpdateRouter

    fun getUpdateScreenNavigation(): Navigation

    fun updateApiService(): UpdateApiService

    fun getUpdateScreenClass(): Class<out Screen<*, *, *, *, *>>
}
