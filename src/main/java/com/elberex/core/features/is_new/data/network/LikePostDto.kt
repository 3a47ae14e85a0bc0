/*
 * Request body for the likes endpoint: a batch of entity ids, each paired with a like value.
 */
package com.elberex.core.features.is_new.data.network

class LikePostDto(
    val likes: List<LikeEntityDto>
) {
    companion object {

        const val Discover = "discover"
        const val Message = "message"
    }

    class LikeEntityDto(
        val id: Int,
        val like: Int,
    )

}
