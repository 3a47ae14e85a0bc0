package com.elberex.core.services.isnew

import com.elberex.core.events.AppEventBus
import okhttp3.OkHttpClient

/**
 * Marks the new items of the modules, on the server at [baseUrl].
 */
class IsNewService(
    private val baseUrl: String,
    private val okClient: OkHttpClient,
    private val eventBus: AppEventBus
)
