/*
 * Takes the unsent views and "new" clears from the provider and posts both in one body. Only once
 * the server accepts them are exactly those two lists marked sent.
 */
package com.elberex.info.services.repo

import com.elberex.info.data.providers.InfoCompoundProvider
import com.elberex.info.services.InfoApiService
import com.elberex.info.services.InfoStatisticsBody
import javax.inject.Inject

/** Reports the kept views and "new" clears of info materials to the server; offline they wait for the next time. */
class InfoStatisticSendRepository @Inject constructor(
    private val api: InfoApiService,
    private val provider: InfoCompoundProvider
) {
    suspend fun sendData() {
        val views = provider.getUnsentViews()
        val isNew = provider.getUnsentIsNew()
        if (views.isEmpty() && isNew.isEmpty()) return
        try {
            if (api.sendStatistics(InfoStatisticsBody(views, isNew)).isError) return
        } catch (e: java.io.IOException) {
            return
        }
        // Reached only on success. An error answer or an IOException returns first, so the same
        // entries are read and sent again on the next call.
        provider.markSent(views, isNew)
    }
}
