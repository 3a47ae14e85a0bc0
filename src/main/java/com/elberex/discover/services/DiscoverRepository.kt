/*
 * Answers the discover screens from the server when the device is connected, storing what it gets
 * in the providers, and from those providers when it is not. Offline, the sort argument is unused.
 * Likes go to the server through LikeEntityRepository; favorites are kept only on the device.
 */
package com.elberex.discover.services

import com.elberex.core.features.is_new.data.LikeEntityRepository
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.discover.data.beans.DiscoverBean
import com.elberex.discover.data.beans.DiscoverCategoryBean
import com.elberex.discover.data.providers.DiscoversCategoryProvider
import com.elberex.discover.data.providers.DiscoversProvider
import javax.inject.Inject

/**
 * The discover feed from the server when online (kept on the device), else as kept: offline, a
 * search looks in the kept names and the order is the newest first.
 */
class DiscoverRepository @Inject constructor(
    private val api: DiscoverApiService,
    private val discovers: DiscoversProvider,
    private val categories: DiscoversCategoryProvider,
    private val likes: LikeEntityRepository,
    private val networkStateProvider: NetworkStateProvider
) {
    /**
     * Checked on every call, so each request picks its source at that moment.
     */
    val isOnline: Boolean get() = networkStateProvider.isConnected()

    suspend fun getCategories(): List<DiscoverCategoryBean> {
        if (!isOnline) return categories.list
        // A null success part gives an empty list, which is stored as well.
        return api.getCategories().success.orEmpty().also { categories.set(it) }
    }

    suspend fun getDiscovers(categoryId: Int, sort: String?, query: String?): List<DiscoverBean> {
        if (!isOnline) {
            // The match ignores case, so the query "lab" finds a name "Lab notes"; a material
            // without a name matches only when there is no query.
            return discovers.list.filter { it.categoryId == categoryId && (query == null || it.name.orEmpty().contains(query, true)) }
                .sortedByDescending { it.date }
        }
        return api.getDiscovers(categoryId, sort, query).success.orEmpty().onEach { discovers.addObject(it) }
    }

    /** Material [id], fetched when online; null when it is neither fetched nor kept. */
    suspend fun getDiscover(id: Int): DiscoverBean? {
        if (!isOnline) return discovers.getObject(id)
        return api.getDiscover(id).success?.also { discovers.addObject(it) }
    }

    /** Sets the user's like of [bean] on the server, and its count here. */
    suspend fun setLike(bean: DiscoverBean, liked: Boolean) {
        // If sendLike throws, the bean and the kept copy stay unchanged.
        likes.sendLike("discover", bean.id, liked)
        // Only a change moves the count: with likes at 10 and not liked, liking makes 11, and
        // liking again keeps 11.
        if (bean.isLiked != liked) bean.likes += if (liked) 1 else -1
        bean.isLiked = liked
        discovers.addObject(bean)
    }

    /** Keeps the user's favorite mark of [bean]. */
    fun setFavorite(bean: DiscoverBean, favorite: Boolean) {
        bean.isFavorite = favorite
        discovers.addObject(bean)
    }
}
