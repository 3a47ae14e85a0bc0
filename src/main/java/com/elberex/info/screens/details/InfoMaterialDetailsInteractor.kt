/*
 * Supplies the material details screen. requestMaterial refreshes one material from the server
 * when online, then always reads it back from InfoCompoundProvider. The update methods record the
 * user's actions there and call InfoStatisticSendRepository right away. The file methods check
 * storage and reuse or download the file through InfoPdfInteractor.
 */
package com.elberex.info.screens.details

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.core.providers.AdaptationLinkProvider
import com.elberex.core.providers.MemoryService
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.favorites.infoMaterialFavorite
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.services.repository.MainThreadEmitBuilder
import com.elberex.core.SystemExt
import com.elberex.info.data.local.InfoMaterial
import com.elberex.info.data.local.InfoMaterialIsNew
import com.elberex.info.data.local.InfoMaterialViewDate
import com.elberex.info.data.providers.InfoCompoundProvider
import com.elberex.info.screens.pdf.InfoPdfInteractor
import com.elberex.info.services.repo.InfoRepository
import com.elberex.info.services.repo.InfoStatisticSendRepository
import com.elberex.screens.types.base.interactor.Interactor
import java.io.File
import javax.inject.Inject

/**
 * An info material from the server when online (kept on the device), else as kept; what the user
 * did with it (view, "new" clear, favorite) kept and reported; its file downloaded.
 */
class InfoMaterialDetailsInteractor @Inject constructor(
    private val repository: InfoRepository,
    private val provider: InfoCompoundProvider,
    private val sendRepository: InfoStatisticSendRepository,
    private val favoritesService: FavoritesService,
    private val networkStateProvider: NetworkStateProvider,
    private val memoryService: MemoryService,
    private val linkProvider: AdaptationLinkProvider,
    private val downloader: InfoPdfInteractor
) : Interactor() {

    val isOnline: Boolean get() = networkStateProvider.isConnected()

    /** Emits material [id] (with the user's statistic and favorite mark); an error when it is neither fetched nor kept. */
    suspend fun requestMaterial(id: Int, listener: MainThreadEmitBuilder.Emitter<InfoMaterial>) {
        // A failed fetch is kept rather than thrown, so a material stored earlier can still be
        // shown; offline, no fetch is attempted.
        val fetchError = if (isOnline) runCatching { repository.fetch(listOf(InfoRepository.MaterialID(id))) }.exceptionOrNull() else null
        val material = provider.getMaterial(id)
        if (material == null) {
            // The fetch error is preferred because it says why nothing is stored; otherwise a
            // plain "not kept" error is emitted.
            listener.emitError(fetchError ?: IllegalStateException("Info material $id is not kept"))
            return
        }
        material.isFavorite = favoritesService.isFavorite("info", id)
        // The second argument is true when the material did not come fresh from the server, either
        // because the device is offline or because the fetch failed.
        listener.emitSuccess(material, fetchError != null || !isOnline)
    }

    /** Whether the file at [url] ([size] bytes) is downloaded already. */
    fun isDownloaded(url: String?, size: Long): Boolean = url != null && downloader.localFile(url).let { it.exists() && (size == 0L || it.length() == size) }

    /**
     * True only when the first value of storageInfo is strictly larger than size; an equal value
     * is not enough.
     */
    fun hasFreeSpace(size: Long): Boolean = memoryService.storageInfo.first > size

    /** Downloads [apiFile] (once) and returns the local copy. */
    fun downloadFile(apiFile: ApiFile): File {
        // A file without a url cannot be fetched, so this throws before touching storage.
        val url = apiFile.url ?: throw IllegalArgumentException("No file url")
        // isDownloaded accepts a local file of exactly apiFile.size bytes, or any existing file
        // when size is 0. For example, size 2048 with a 1024-byte local file downloads again.
        return if (isDownloaded(url, apiFile.size)) downloader.localFile(url) else downloader.download(url)
    }

    suspend fun updateIsFavorite(id: Int, isFavorite: Boolean) {
        // Nothing happens when the material is not stored, because its name and image are needed
        // for the favorite entry.
        val material = provider.getMaterial(id) ?: return
        favoritesService.updateFavorite(
            infoMaterialFavorite(id, material.name.orEmpty(), material.image, material.categoryId, provider.getCategoryName(material.categoryId), material.subcategoryId, "", isFavorite)
        )
    }

    suspend fun updateIsNew(id: Int, categoryId: Int) {
        // Stored on the device as a pending row before sendData is called.
        provider.addMaterialStatisticIsNew(InfoMaterialIsNew(id), categoryId)
        sendRepository.sendData()
    }

    suspend fun updateViewDate(id: Int) {
        // The view time is the current time in whole seconds, narrowed to Int as the statistics
        // column holds it.
        provider.addMaterialStatisticView(InfoMaterialViewDate(id, SystemExt.currentTimeSeconds().toInt()))
        sendRepository.sendData()
    }

    /** The address a material's [link] opens (with the user's token where the link asks for one). */
    suspend fun getOriginalLink(link: String?): String = linkProvider.get(link.orEmpty(), true)
}
