/*
 * Turns lists of seen entities into one batch of events and posts it through EntityEventsApi,
 * blocking until the answer arrives. Its Retrofit client is built on first use with snake_case
 * JSON names. Subclasses choose the event type through send.
 */
package com.elberex.core.services.isnew

import com.elberex.core.events.AppEventBus
import com.elberex.core.features.is_new.data.network.EntityEventsApi
import com.elberex.core.features.is_new.data.network.EventPostDto
import com.elberex.core.features.is_new.data.network.ProcessEventsPostDto
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException

/**
 * Marks the new items of the modules, on the server at [baseUrl].
 */
open class IsNewService(
    private val baseUrl: String,
    private val okClient: OkHttpClient,
    private val eventBus: AppEventBus
) {
    /**
     * Lazy, so no Retrofit client is built before the first send; camelCase field names are
     * written as snake_case JSON.
     */
    private val api: EntityEventsApi by lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okClient)
            .addConverterFactory(
                GsonConverterFactory.create(GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create())
            )
            .build()
            .create(EntityEventsApi::class.java)
    }

    /** Tells the server, on the calling thread, that the user viewed [items] (they are no longer new). */
    fun sendIsNew(items: List<IsNewDto>) = send(EventPostDto.TypeView, items)

    /** Sends an event of [type] for each entity of [items]; an answer with an error part throws. */
    protected fun send(type: String, items: List<IsNewDto>) {
        // One event per id: for example, test [3, 4] and interview [9] give three events. Ids are
        // Long but the event takes an Int, so toInt keeps only the low 32 bits.
        val events = items.flatMap { dto -> dto.ids.map { EventPostDto(type, it.toInt(), dto.type) } }
        // Makes no request when there is nothing to send.
        if (events.isEmpty()) return
        // runBlocking holds the calling thread for the whole suspend call.
        val answer = runBlocking { api.sendEvents(ProcessEventsPostDto(events)) }
        // An answer with an error part throws here; a network failure also reaches the caller as
        // an exception.
        answer.error?.let { throw IOException("process/events: ${it.message}") }
    }
}
