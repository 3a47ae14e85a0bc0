/*
 * Caches each module's latest counts in memory. updateIsNew fills the cache, and the getters only
 * read it, so they never make a request. A mutex lets one update run at a time, and waitForUpdate
 * lets a reader wait for that update to finish before reading.
 */
package com.elberex.core.services.isnew

import com.elberex.core.services.network.retrofit.NetworkApiFactory
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.HttpException
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The counts of new items per module, as the server last told them ([updateIsNew]); 0 for a
 * module not counted yet. Offline or on a server error the last counts stay.
 */
@Singleton
class IsNewCountInteractor @Inject constructor(factory: NetworkApiFactory) {
    /**
     * Built once from the factory's Retrofit builder.
     */
    private val api = factory.getRetrofit().build().create(IsNewCountApi::class.java)
    /**
     * A concurrent map, because getters may read it on other threads while an update writes.
     */
    private val counts = ConcurrentHashMap<Int, IsNewCountDto>()
    private val updating = Mutex()

    /** Asks the server for the module's counts. */
    suspend fun updateIsNew(moduleId: Int) {
        updating.withLock {
            try {
                // An answer without a success part leaves the old counts in place.
                api.getIsNewCount(moduleId).success?.let { counts[moduleId] = it }
            } catch (e: IOException) {
                // Network errors and HTTP errors are logged and absorbed, so the last counts stay;
                // other exceptions propagate.
                e.printStackTrace()
            } catch (e: HttpException) {
                e.printStackTrace()
            }
        }
    }

    /** Returns once no [updateIsNew] is running. */
    suspend fun waitForUpdate() {
        // Takes the lock and releases it at once, so this suspends only while another holder runs.
        updating.withLock { }
    }

    /**
     * A module that was never updated gives 0.
     */
    fun getIsNewByModuleId(moduleId: Int): Int = counts[moduleId]?.count ?: 0

    fun getTasksIsNewCount(moduleId: Int): Int = countOf(moduleId, "task")

    fun getTaskAnswersIsNewCount(moduleId: Int): Int = countOf(moduleId, "task_answer")

    /**
     * Returns 0 when the module, its counts map or the entity type is missing.
     */
    private fun countOf(moduleId: Int, entityType: String): Int = counts[moduleId]?.counts?.get(entityType) ?: 0
}
