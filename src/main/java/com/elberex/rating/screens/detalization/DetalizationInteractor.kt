/*
 * Fetches one user's rating details and lets RatingConverter shape them into the header and the
 * sections the screen shows.
 */
package com.elberex.rating.screens.detalization

import com.elberex.core.view.adapters.header_expandable.Category
import com.elberex.dataset.Pair
import com.elberex.rating.data.beans.HeaderBean
import com.elberex.rating.data.models.RatingMaterialModel
import com.elberex.rating.services.RatingApiService
import com.elberex.rating.services.RatingConverter
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/** Loads a user's rating details from the server. */
class DetalizationInteractor @Inject constructor(
    private val api: RatingApiService,
    private val converter: RatingConverter
) : Interactor() {

    /**
     * Suspends for the request. A network or conversion failure is thrown to the caller, which is
     * the presenter's error branch.
     */
    suspend fun getDetails(userId: Int): Pair<HeaderBean, Map<Category, List<RatingMaterialModel>>> =
        converter.convert(userId, api.getUserRating(userId))
}
