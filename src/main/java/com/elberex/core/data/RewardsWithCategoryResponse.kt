/*
 * Builds a complete badges answer in code, shaped as the server sends it, so callers read it like
 * any network response.
 */
package com.elberex.core.data

import com.elberex.common_api.data.network.ResponseDto

/** The server's answer of badges with the categories they belong to (also made from a filtered list). */
class RewardsWithCategoryResponse(
    badges: List<Badges>,
    categories: List<BadgesCategory>
) : ResponseDto<RewardsWithCategoryResponse.Data>() {

    init {
        // Fills the inherited success part at construction, so the answer is never without data.
        success = Data(badges, categories)
    }

    class Data(val badges: List<Badges>, val categories: List<BadgesCategory>)
}
