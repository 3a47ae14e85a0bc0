/*
 * Loads pages by key and publishes each one as a ResultPage. Keys go into a replaying shared flow.
 * getFlow loads each key through PageSource.requestPage, caches the page in a shared map and wraps
 * it with a callback that turns Next, Prev or Reload requests back into keys. The secondary
 * constructor builds a PageSource from a plain loading function.
 */
package com.elberex.core.paging

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.map

/**
 * Класс для получения данных по страницам. При первом запросе (вызове [getFlow]) он попробует запросить
 * под [initialKey] данные. При запросе указываются уже загруженные данные. `next` запрашивает следующую
 * после указанных данных страницу, `prev` - предыдущую, `reload` - перезагружает страницы для указанных данных
 */
class PagedSource<K, T>(
    private val initialKey: K,
    private val source: PageSource<K, T>
) {

    interface PageSource<K, T> {

        fun findPage(item: T, pages: Map<K, Page<K, T>>): K?

        suspend fun requestPage(key: K): Page<K, T>
    }

    sealed class Request<T>(val items: List<T>) {
        class Next<T>(items: List<T>) : Request<T>(items)
        class Prev<T>(items: List<T>) : Request<T>(items)
        class Reload<T>(items: List<T>) : Request<T>(items)
    }

    class Page<K, T>(val items: List<T>, val next: K?, val prev: K?, val error: Throwable? = null)
    class ResultPage<K, T>(
        val page: Page<K, T>,
        val pages: Map<K, Page<K, T>>,
        val request: (Request<T>) -> Unit
    ){
        fun request(value: Request<T>) {
            request.invoke(value)
        }
    }

    constructor(
        initialKey: K,
        sourceRequest: suspend (K) -> Page<K, T>
    ) : this(
        initialKey,
        object : PageSource<K, T> {
            // Returns the key of the first cached page that contains the item by equals, or null
            // if no page does.
            override fun findPage(item: T, pages: Map<K, Page<K, T>>): K? {
                return pages
                    .filterValues { it.items.contains(item) }
                    .keys
                    .firstOrNull()
            }
            override suspend fun requestPage(key: K): Page<K, T> {
                return sourceRequest.invoke(key)
            }
        }
    )

    private val pages = mutableMapOf<K, Page<K, T>>()
    /**
     * replay = 1 lets a late collector still get the initial key. If a slow collector already has
     * six keys waiting, tryEmit returns false and the key is lost.
     */
    private val requestKeyFlow = MutableSharedFlow<K>(replay = 1, extraBufferCapacity = 5)

    private fun requestKey(key: K) {
        requestKeyFlow.tryEmit(key)
    }

    /**
     * Example: Next with items from pages 1 and 2, whose next keys are 2 and 3, emits 2 and 3.
     * Several items on one page emit its key only once, and items found on no cached page are
     * skipped.
     */
    private fun requestKey(request: Request<T>) {
        val keys = request
            .items
            .map { source.findPage(it, pages) }
        val map = keys
            .mapNotNull { key -> pages[key]?.let { key to it } }
            .toMap()
        val requestKeys: List<K?> = when (request) {
            is Request.Next -> map.values.mapNotNull { it.next }
            is Request.Prev -> map.values.mapNotNull { it.prev }
            is Request.Reload -> map.keys.toList()
        }
        requestKeys
            .filterNotNull()
            .forEach {
                requestKeyFlow.tryEmit(it)
            }
    }

    /**
     * Получения данных
     */
    fun getFlow(): Flow<ResultPage<K, T>> =
        requestKeyFlow
            .map { key ->
                val page = source.requestPage(key)
                pages[key] = page
                ResultPage(page, pages) { requestKey(it) }
            }
            .also {
                // The key is emitted when getFlow is called, not when the flow is collected, so
                // every call emits initialKey again.
                requestKey(initialKey)
            }
}
