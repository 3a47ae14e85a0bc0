/*
 * Declares Retrofit calls for the events endpoints, relative to the base URL of the Retrofit
 * instance that creates it. The list call and the single-event call come in both an RxJava Single
 * form and a suspend form. Every answer is wrapped in BaseElberexBean.
 */
package com.elberex.core.services.events

import com.elberex.core.data.api.BaseElberexBean
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/** The company server's events: lists, one event, sign-up and sign-off, viewed events, Zoom. */
interface EventsApiService {

    /**
     * A page of the [scope] ("events", "plans", "my_events", "all"): of the visit types and
     * formats in [filters] (1 compulsory, 2 optional, 3 online, 4 offline, 5 Zoom), from
     * [offset] (null: the server's first page), named like [textQuery].
     */
    @GET("events")
    fun events(
        @Query("scope") scope: String?,
        @Query("filters[]") filters: List<Int>?,
        @Query("offset") offset: Int?,
        @Query("name") textQuery: String?
    ): Single<BaseElberexBean<EventsResponse, Any>>

    /** At most [limit] events of [scope]; a limit of 0 gives only the paging (the total). */
    @GET("events")
    suspend fun eventWithLimit(@Query("limit") limit: Int, @Query("scope") scope: String): BaseElberexBean<EventsResponse, Any>

    /** The event [id], as a list of one. */
    @GET("events/{id}")
    fun getEvents(@Path("id") id: Int): Single<BaseElberexBean<EventsResponse, Any>>

    /**
     * The same request as getEvents, for coroutines.
     */
    @GET("events/{id}")
    suspend fun getEventsSuspend(@Path("id") id: Int): BaseElberexBean<EventsResponse, Any>

    /**
     * Signs the user up for event id; the answer carries the event as the server then holds it.
     */
    @POST("events/{id}/join")
    fun join(@Path("id") id: Int): Single<BaseElberexBean<EventResponse, Any>>

    /**
     * Signs the user off event id; the answer has the same shape as for join.
     */
    @POST("events/{id}/leave")
    fun leave(@Path("id") id: Int): Single<BaseElberexBean<EventResponse, Any>>

    /** Tells the server the user has seen the events [ids]. */
    @PUT("events/viewed")
    fun dropIsNew(@Body ids: List<Int>): Single<BaseElberexBean<Any, Any>>

    /**
     * The Zoom settings of event id; the configuration inside the answer may be null.
     */
    @GET("events/{id}/zoom")
    suspend fun getZoomConfig(@Path("id") id: Int): BaseElberexBean<ZoomConfigResponse, Any>
}
