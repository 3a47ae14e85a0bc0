/*
 * Gives callers the catalogue through an EmitListener: getData runs on MainScope, moves to the IO
 * dispatcher to fetch through InfoRepository and then to read from InfoCompoundProvider, and calls
 * the listener back on the main thread. updatedAtData does the same fetch and read with no
 * fallback, in the caller's own coroutine. As a singleton it holds only the latest getData job,
 * which cancel stops.
 */
package com.elberex.info.services.repo

import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.services.repository.EmitListener
import com.elberex.core.services.repository.Source
import com.elberex.info.data.providers.InfoCompoundProvider
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The info catalogue from the server when online (kept on the device), else as kept. Listeners are
 * called on the main thread; an exception thrown by a listener's success goes to its error.
 */
@Singleton
class InfoCompoundRepository @Inject constructor(
    private val repository: InfoRepository,
    private val provider: InfoCompoundProvider,
    private val networkStateProvider: NetworkStateProvider
) {
    /**
     * Only the most recent getData job; starting another replaces the reference without cancelling
     * the first.
     */
    private var job: Job? = null

    /** Emits the categories of [ids] (all when none): fetched first when online, the kept ones when that fails. */
    fun getData(listener: EmitListener<InfoDatabaseData>, vararg ids: InfoRepository.ID) {
        job = MainScope().launch {
            listener.onStart()
            try {
                val source = withContext(Dispatchers.IO) {
                    try {
                        // Being offline is thrown as an error, so it takes the same fallback path
                        // as a failed fetch.
                        if (!networkStateProvider.isConnected()) throw IllegalStateException("offline")
                        repository.fetch(ids.toList())
                        Source.NETWORK
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        // The kept data is used only when some categories are stored, and with
                        // nothing stored the first error reaches the listener: offline with
                        // nothing kept gives onError, offline with data kept gives DATABASE.
                        if (provider.getCategories().isEmpty()) throw e
                        Source.DATABASE
                    }
                }
                // The data is read back from the device in both cases, not taken from the fetch's
                // answer.
                val data = withContext(Dispatchers.IO) { read(ids) }
                listener.onSuccess(data, source)
            } catch (e: CancellationException) {
                // A cancelled job calls neither onError nor onCompleted.
                throw e
            } catch (e: Exception) {
                listener.onError(e)
            }
            // Runs after success or error, but not after cancellation.
            listener.onCompleted()
        }
    }

    /** Fetches [ids] now and emits what is then kept; a failure goes to [listener]'s error. */
    suspend fun updatedAtData(listener: EmitListener<InfoDatabaseData>, vararg ids: InfoRepository.ID) {
        try {
            repository.fetch(ids.toList())
            // Runs in the caller's coroutine, so the caller picks the thread, and an exception
            // from the listener's success also goes to onError here.
            listener.onSuccess(read(ids), Source.NETWORK)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            listener.onError(e)
        }
        listener.onCompleted()
    }

    /** Stops the request under way. */
    fun cancel() {
        job?.cancel()
    }

    /**
     * Only CategoryID ids narrow the read and ids of other kinds are dropped here; with none left
     * the provider is called with no ids, which reads every category.
     */
    private fun read(ids: Array<out InfoRepository.ID>) =
        InfoDatabaseData(provider.getCategories(*ids.filterIsInstance<InfoRepository.CategoryID>().map { it.id }.toIntArray()))
}
