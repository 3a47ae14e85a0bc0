/*
 * Retrofit calls for the favorites endpoint: GET reads the whole list, and POST sends a batch of
 * marks and unmarks, answered with an Int.
 */
package com.elberex.core.services.favorites

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.services.favorites.database.FavoriteBean
import com.google.gson.JsonObject
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/** The user's favourites on the server (see [FavoritesService]). */
interface FavoritesApi {
    /**
     * Returns the whole list at once, with no paging; FavoritesService.fetch stores it in place of
     * the stored favorites.
     */
    @GET("favorites")
    suspend fun getFavorites(): BaseElberexBean<List<FavoriteBean>, Any>

    /** Body: {"favorites": [{"entity_type", "entity_id", "favorite": 1 or 0}]}. */
    @POST("favorites")
    suspend fun updateFavorites(@Body body: JsonObject): BaseElberexBean<Int, Any>
}
