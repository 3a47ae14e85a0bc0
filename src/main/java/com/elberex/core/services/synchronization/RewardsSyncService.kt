/*
 * Posts locally recorded award ids to the server in the background and clears only those ids once
 * the request succeeds. Each sync runs on the IO dispatcher and reports to the listener from that
 * thread.
 */
package com.elberex.core.services.synchronization

import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.events.AppEventBus
import com.elberex.core.providers.RewardsIsNewProvider
import com.elberex.core.services.network.RetrofitInteractorService
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Sends the badge awards seen on this device ([RewardsIsNewProvider]) to the server; the sent ones
 * are forgotten, the others wait for the next sync.
 */
@Singleton
class RewardsSyncService @Inject constructor(
    @BaseUrl baseUrl: String,
    okHttpClient: OkHttpClient,
    eventBus: AppEventBus,
    private val isNewProvider: RewardsIsNewProvider
) : RetrofitInteractorService<RewardsSyncApi>(baseUrl, okHttpClient, eventBus) {

    /**
     * SupervisorJob keeps one failed sync from cancelling the scope, so later syncs still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun getServiceClass(): Class<RewardsSyncApi> = RewardsSyncApi::class.java

    fun sync(listener: UpdateListener) {
        scope.launch {
            val ids = isNewProvider.getIds()
            try {
                // With nothing to send no request is made, yet the listener still hears
                // onEndUpdate.
                if (ids.isNotEmpty()) {
                    val body = JsonObject().apply { add("assignments", JsonArray().apply { ids.forEach { add(it) } }) }
                    retrofitService.sendViewed(body)
                    // Removes exactly the ids that were sent, so ids recorded during the request
                    // wait for the next sync.
                    isNewProvider.removeIds(ids)
                }
                listener.onEndUpdate()
            } catch (e: Exception) {
                // A failed request skips removeIds, so every id stays stored for the next attempt.
                listener.onError(e)
            }
        }
    }
}
