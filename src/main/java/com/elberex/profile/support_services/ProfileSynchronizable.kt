/*
 * Builds the list of downloadable assets to preload for this module: the configured logo and
 * sidebar image, then the current user's avatar. UserStorage and ConfigurationManager are fetched
 * from the application assembly on each call, so the list reflects their state at that moment.
 */
package com.elberex.profile.support_services

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image
import com.elberex.core.app.BaseApp
import com.elberex.core.data.user.UserStorage
import com.elberex.core.new_support_services.SupportSynchronizable
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.downloadable.Downloadable

class ProfileSynchronizable(moduleId: Int) : SupportSynchronizable(moduleId) {
    override fun getDataForPreload(): List<Downloadable> {
        val result = mutableListOf<Downloadable>()
        val userStorage =
            BaseApp.getApplication().assembly.getInstance(UserStorage::class.java)
        val configurationManager =
            BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)

        // A null logo or sidebar image is skipped, so the list may be empty; the order is logo,
        // sidebar image, then avatar.
        configurationManager.configuration.logo?.let { result.add(it) }
        configurationManager.configuration.sidebarImage?.let { result.add(it) }

        // The avatar is queued only when its URL is non-null and non-empty, wrapped as an Image
        // with size -1 (unknown).
        userStorage.user?.avatar?.url?.takeIf { it.isNotEmpty() }?.let {
            result.add(Image(file = ApiFile(userStorage.user?.avatar?.url, -1)))
        }

        return result
    }
}
