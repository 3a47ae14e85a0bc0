/*
 * Keeps the user's favorites in two tables: the server's list and the pending changes, which are
 * merged when read. updateFavorite writes the pending change and the local list first, then tries
 * to send. fetch must send pending changes before it replaces the local list, or the server's
 * older list would overwrite changes it has not received. A failed send leaves the pending rows in
 * place, so the next fetch or update retries them all.
 */
package com.elberex.core.services.favorites

import com.elberex.core.SystemExt
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.favorites.database.FavoriteBean
import com.elberex.core.services.favorites.database.FavoriteMerger
import com.elberex.core.services.favorites.database.FavoriteOfflineBean
import com.elberex.core.services.favorites.database.FavoritesCompoundProvider
import com.elberex.core.services.favorites.database.FavoritesOfflineProvider
import com.elberex.core.services.network.RetrofitInteractorService
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.OkHttpClient
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The user's favorites: the server's list, kept in the "favorites" database, with the changes made
 * here laid over it. A change is stored at once and kept as a pending change until the server has
 * it ([fetch] sends what is left before it reloads the list).
 */
@Singleton
class FavoritesService @Inject constructor(
    @BaseUrl baseUrl: String,
    okHttpClient: OkHttpClient,
    eventBus: AppEventBus,
    private val favorites: FavoritesCompoundProvider,
    private val offline: FavoritesOfflineProvider,
    private val merger: FavoriteMerger
) : RetrofitInteractorService<FavoritesApi>(baseUrl, okHttpClient, eventBus) {

    override fun getServiceClass(): Class<FavoritesApi> = FavoritesApi::class.java

    /** Sends the pending changes, then stores the server's list in place of the stored one. */
    suspend fun fetch() {
        // If sending fails, this throws before the reload, so the stored list keeps local marks
        // the server lacks.
        sendPending()
        // An answer without a success part is treated as a network failure, and the stored list
        // stays unchanged.
        val list = retrofitService.getFavorites().success ?: throw IOException("no favorites in the answer")
        // Runs the id setter, which rebuilds key from entityType and entityId, so every row gets
        // its primary key before it is stored.
        list.forEach { it.id = it.id }
        favorites.setFavorites(list)
    }

    /** The favorites, the latest marked first. */
    suspend fun getFavorites(): List<FavoriteBean> =
        merger.mergeList(favorites.getFavorites(), offline.getList())
            .filter { it !is FavoriteOfflineBean || it.favorite }
            .sortedByDescending { it.createdAt }

    /** Whether entity [entityId] of [entityType] is a favorite. */
    fun isFavorite(entityType: String, entityId: Int): Boolean = favorites.getFavorites(entityType, listOf(entityId)).isNotEmpty()

    /** The [limit] latest favorites. */
    suspend fun getFavorites(limit: Int): List<FavoriteBean> = getFavorites().take(limit)

    /**
     * Marks or unmarks the entity of [bean] ([FavoriteOfflineBean.favorite]) here, then tells the
     * server; without a connection the change waits for the next [fetch].
     */
    suspend fun updateFavorite(bean: FavoriteOfflineBean) {
        // A change with no time yet gets the current time in seconds, which places it first in
        // getFavorites. For example, a mark made at 1_700_000_000 sorts before one created at
        // 1_699_999_000.
        if (bean.createdAt == 0L) bean.createdAt = SystemExt.currentTimeSeconds()
        // Stored as pending before anything else, so the change outlives a failed send.
        offline.add(bean)
        // The local list is updated too, so isFavorite, which reads only that list, answers at
        // once; an unmark deletes the row by key.
        if (bean.favorite) favorites.add(FavoriteBean(bean.entityType, bean.entityId).apply { createdAt = bean.createdAt })
        else favorites.remove(bean.key)
        // Sends every pending change, older ones included. Only an IOException is absorbed and
        // keeps the changes for later; any other failure reaches the caller.
        try {
            sendPending()
        } catch (e: IOException) {
            // kept as pending
        }
    }

    /**
     * Sends all pending changes in one request and deletes them only after the server accepts it;
     * with nothing pending it makes no request.
     */
    private suspend fun sendPending() {
        val pending = offline.getList()
        if (pending.isEmpty()) return
        val body = JsonObject().apply {
            add("favorites", JsonArray().apply {
                pending.forEach { change ->
                    add(JsonObject().apply {
                        addProperty("entity_type", change.entityType)
                        addProperty("entity_id", change.entityId)
                        // The server takes the flag as 1 or 0, not as a boolean.
                        addProperty("favorite", if (change.favorite) 1 else 0)
                    })
                }
            })
        }
        // An answer flagged as an error throws, which leaves every pending row for the next try.
        if (retrofitService.updateFavorites(body).isError) throw IOException("favorites not saved")
        // Deletes each sent change by its key.
        pending.forEach(offline::remove)
    }
}
