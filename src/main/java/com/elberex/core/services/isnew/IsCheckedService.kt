/*
 * Reuses IsNewService's request, sending one "CheckedView" event per entity id instead of a view
 * event. Like sendIsNew, it blocks the calling thread until the server answers.
 */
package com.elberex.core.services.isnew

import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.events.AppEventBus
import okhttp3.OkHttpClient
import javax.inject.Inject
import javax.inject.Singleton

/** Tells the server that the user has seen the reviewer's check of entities (a test's open answers). */
@Singleton
class IsCheckedService @Inject constructor(
    @BaseUrl baseUrl: String,
    okClient: OkHttpClient,
    eventBus: AppEventBus
) : IsNewService(baseUrl, okClient, eventBus) {

    /** On the calling thread; an answer with an error part throws. */
    fun sendIsChecked(items: List<IsNewDto>) = send(TYPE_CHECKED_VIEW, items)

    companion object {
        // The event type string the server receives for a check the user has seen.
        const val TYPE_CHECKED_VIEW = "CheckedView"
    }
}
