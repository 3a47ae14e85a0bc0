/*
 * Supplies the materials screens with category, subcategory and material components, and drives
 * downloads, favorites, view statistics and search for them. Category data arrives through
 * callbacks from the compound repository and is converted into ComponentData trees. Those trees
 * then get new-item badges, download status, progress and progress text, and the caller receives a
 * map from each subcategory component to its non-empty item list. Download actions go to the
 * download manager, and a download first makes sure the material is stored locally. Search uses
 * the remote search API when the network is connected and locally stored categories otherwise;
 * online results build up in two caches across pages until a request for the first page clears
 * them.
 */
package com.elberex.info.screens.materials

import com.elberex.core.SystemExt
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.DownloadStatusStringComponent
import com.elberex.core.data.DownloadableComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.IsNewCountComponent
import com.elberex.core.data.IsPreviousStatusNeedUpdate
import com.elberex.core.data.ListComponent
import com.elberex.core.data.ParentIdComponent
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.ProgressDescriptionComponent
import com.elberex.core.data.RootIdComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.getModuleConfiguration
import com.elberex.core.providers.AdaptationLinkProvider
import com.elberex.core.providers.MemoryService
import com.elberex.core.providers.StringProvider
import com.elberex.core.services.DownloadManager
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.favorites.infoMaterialFavorite
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.services.repository.EmitBuilder
import com.elberex.core.services.repository.EmitListener
import com.elberex.core.services.repository.Source
import com.elberex.core.services.search.api.SearchApiService
import com.elberex.core.utils.FileSizeUtils
import com.elberex.downloadable.Downloadable
import com.elberex.info.data.local.InfoCategory
import com.elberex.info.data.local.InfoMaterial
import com.elberex.info.data.local.InfoMaterialIsNew
import com.elberex.info.data.local.InfoMaterialViewDate
import com.elberex.info.data.local.InfoSubCategory
import com.elberex.info.data.providers.InfoCompoundProvider
import com.elberex.info.services.DownloadProgressListener
import com.elberex.info.services.InfoMaterialListConverter
import com.elberex.info.services.InfoMaterialMapper
import com.elberex.info.services.InfoStringProvider
import com.elberex.info.services.InfoSubCategoryMapper
import com.elberex.info.services.RedirectToHtmlException
import com.elberex.info.services.repo.InfoCompoundRepository
import com.elberex.info.services.repo.InfoDatabaseData
import com.elberex.info.services.repo.InfoRepository
import com.elberex.info.services.repo.InfoStatisticSendRepository
import com.elberex.screens.types.base.interactor.Interactor

import javax.inject.Inject

/**
 * The only state kept between calls is the two search caches; all other work is handed to
 * collaborators.
 */
class MaterialsInteractor @Inject constructor(
        private val adaptationLinkProvider: AdaptationLinkProvider
) : Interactor() {
    /**
     * The fields up to the first lazy one are resolved when the interactor is constructed, so
     * those types must already be registered in the assembly by then. The lazy ones are resolved
     * on first access.
     */
    private val mapper: InfoSubCategoryMapper = BaseApp.getApplication().assembly.getInstance(InfoSubCategoryMapper::class.java)
    private val materialMapper = InfoMaterialMapper()
    private val subCategoryConverter: InfoMaterialListConverter = BaseApp.getApplication().assembly.getInstance(InfoMaterialListConverter::class.java)
    private val compoundRepository: InfoCompoundRepository = BaseApp.getApplication().assembly.getInstance(InfoCompoundRepository::class.java)
    private val compoundProvider: InfoCompoundProvider = BaseApp.getApplication().assembly.getInstance(InfoCompoundProvider::class.java)
    private val favoritesService: FavoritesService = BaseApp.getApplication().assembly.getInstance(FavoritesService::class.java)
    private val sendRepository: InfoStatisticSendRepository = BaseApp.getApplication().assembly.getInstance(InfoStatisticSendRepository::class.java)
    private val infoStringProvider: InfoStringProvider = BaseApp.getApplication().assembly.getInstance(InfoStringProvider::class.java)
    private val stringProvider: StringProvider by lazy { BaseApp.getApplication().assembly.getInstance(StringProvider::class.java) }
    private val networkStateProvider: NetworkStateProvider by lazy { BaseApp.getApplication().assembly.getInstance(NetworkStateProvider::class.java) }
    private val memoryService: MemoryService by lazy { BaseApp.getApplication().assembly.getInstance(MemoryService::class.java) }
    private val downloadManager: DownloadManager by lazy { BaseApp.getApplication().assembly.getInstance(DownloadManager::class.java) }
    /**
     * Material components gathered over every page of the current online search; cleared only when
     * page 1 or lower is requested.
     */
    private val searchMaterialCache = mutableListOf<ComponentData>()
    /**
     * Subcategory components from the same pages, later given ListComponents built from
     * searchMaterialCache.
     */
    private val searchSubCategoryCache = mutableListOf<ComponentData>()

    fun isOnline() = networkStateProvider.isConnected()

    fun registerProgressListener(listener: DownloadProgressListener) {
        downloadManager.registerProgressListener(listener)
    }

    fun unregisterProgressListener(listener: DownloadProgressListener) {
        downloadManager.unregisterProgressListener(listener)
    }

    /**
     * Requests data for one category, or with no CategoryID at all when id is null, and reports
     * the converted result through listener. The success value pairs the InfoCategory whose id
     * matches (null if none does) with the map from mapComponents.
     */
    fun getSubCategories(id: Int?, minimalVisibleItems: Int, type: Int, listener: EmitListener<Pair<InfoCategory?, Map<ComponentData, List<ComponentData>>>>) {
        compoundRepository.getData(
                EmitBuilder<InfoDatabaseData>()
                        .onStart { listener.onStart() }
                        .onError { listener.onError(it) }
                        .onSuccess { data: InfoDatabaseData, source: Source ->

                            val materials = data.categories.flatMap {
                                it.subcategories.flatMap { it.materials }
                            }
                            materials.forEach { it.recalculateDownloadable() }

                            val uwinCategory = data.categories.firstOrNull { it.id == id }
                            // A matching category that carries html ends the success path by
                            // throwing, so listener.onSuccess is not reached for it.
                            if (uwinCategory != null && uwinCategory.html != null) {
                                throw RedirectToHtmlException("Category is Html")
                            }

                            val convert = subCategoryConverter.convert(data)
                            val categoryName = data.categories.firstOrNull { it.id == id }

                            if (type == SEARCH_VIEW) {
                                // In search view every badge count is set to zero, and items get
                                // no progress or status updates here.
                                convert.forEach { it.invoke<IsNewCountComponent>()?.apply { count = 0 } }
                            } else {
                                convert.forEach {
                                    val listComponent = it.invoke<ListComponent>()
                                    // Components without a ListComponent are skipped entirely and
                                    // keep their badge as it is.
                                    val items = listComponent?.items ?: return@forEach
                                    // only items hidden beyond the visible ones count towards the "new" badge
                                    val hasHiddenIsNew = (minimalVisibleItems until items.size).any { index ->
                                        items[index].contains(IsNewComponent)
                                    }

                                    // Example: minimalVisibleItems = 3 with 5 items checks indices
                                    // 3 and 4. If minimalVisibleItems is at least the item count,
                                    // the range is empty and the badge is removed.
                                    if (!hasHiddenIsNew) {
                                        it -= IsNewCountComponent::class.java
                                    }

                                    // The progress text is built from the status and progress
                                    // already on the item, before updateDownloadableState
                                    // overwrites them with the download manager's values.
                                    items.forEach {
                                        updateDownloadProgress(it)
                                        updateDownloadableState(it)
                                    }
                                }
                            }
                            listener.onSuccess(categoryName to mapComponents(convert), source)
                        }
                        .onCompleted { listener.onCompleted() }.build(),
                *mutableListOf<InfoRepository.CategoryID>().apply {
                    // Without an id the repository is called with an empty vararg.
                    if (id != null) {
                        add(InfoRepository.CategoryID(id))
                    }
                }.toTypedArray()
        )
    }

    private fun mapComponents(convert: List<ComponentData>): Map<ComponentData, List<ComponentData>> {
        // Pairs each component with the items of its ListComponent and drops pairs whose list is
        // missing or empty. The map keeps input order, and when two keys are equal the later pair
        // wins.
        return convert.map { it to (it.data[ListComponent::class.java] as? ListComponent)?.items.orEmpty() }.toMap().filter { it.value.isNotEmpty() }
    }

    suspend fun updateIsFavorite(data: ComponentData, isFavorite: Boolean) {
        // Does nothing unless id, root id, parent id and title are all present; the image may be
        // null. The category title is looked up by the root id.
        val id = data.invoke<IdComponent>()?.id ?: return
        val categoryId = data.invoke<RootIdComponent>()?.id ?: return
        val parentId = data.invoke<ParentIdComponent>()?.id ?: return
        val title = data.invoke<TitleComponent>()?.title ?: return
        val image = data.invoke<ImageComponent>()?.image

        val categoryTitle = compoundProvider.getCategoryName(categoryId)
        favoritesService.updateFavorite(infoMaterialFavorite(id, title, image, categoryId, categoryTitle, parentId, "", isFavorite))
    }

    private suspend fun receiveMaterial(id: Int) {
        // The repository is asked for the material only when it is not already stored locally. The
        // EmitBuilder has no callbacks, so the outcome is not observed here.
        val isMaterialExists = compoundProvider.materialExists(id)
        if (!isMaterialExists) {
            compoundRepository.updatedAtData(EmitBuilder<InfoDatabaseData>().build(), InfoRepository.MaterialID(id))
        }
    }

    suspend fun updateViewDate(id: Int) {
        // The timestamp is in seconds, narrowed to Int, and is stored before sendData is called.
        val infoMaterialViewDate = InfoMaterialViewDate(id, SystemExt.currentTimeSeconds().toInt())
        compoundProvider.addMaterialStatisticView(infoMaterialViewDate)
        sendRepository.sendData()
    }

    suspend fun getExternalLink(url: String?, withToken: Boolean): String {
        return adaptationLinkProvider.get(url ?: "", withToken)
    }

    suspend fun updateIsNew(id: Int, categoryId: Int) {
        val infoMaterialIsNew = InfoMaterialIsNew(id)
        compoundProvider.addMaterialStatisticIsNew(infoMaterialIsNew, categoryId)
    }

    fun getCategoryName(categoryId: Int): String? {
        return compoundProvider.getCategoryName(categoryId)
    }

    /**
     * Sets the item's progress text from its current status. It returns without change unless the
     * item has a downloadable, a status component and a progress component.
     */
    fun updateDownloadProgress(componentData: ComponentData) {
        val downloadable = componentData.invoke<DownloadableComponent>()?.downloadable ?: return
        val status = componentData.invoke<DownloadStatusStringComponent>()?.status ?: return
        val progress = componentData.invoke<ProgressComponent>()?.count ?: return
        // Float progress is truncated to a whole percent; for example, 42.9 becomes 42.
        val progressInMB = progress.toInt()
        val sizeMB = downloadable.size
        val sizeAdvertisedString = FileSizeUtils.readableFileSizeAdvertised(sizeMB, stringProvider.sizeUnitList)
        // Integer arithmetic that divides first: size 5000 at progress 40 gives 5000 / 100 * 40 =
        // 2000, which is shown against the full size.
        val partSizeMB = sizeMB / 100 * progressInMB

        val partSizeString = FileSizeUtils.readableFileSizeAdvertised(partSizeMB, stringProvider.sizeUnitList)
        // Statuses not matched below keep the existing description, or an empty one when the item
        // has none.
        var progressDescription = componentData.invoke<DescriptionComponent>()?.description ?: ""
        when (status) {
            "downloading" -> progressDescription = infoStringProvider.getDownloadingString(partSizeString, sizeAdvertisedString)
            "need_update" -> progressDescription = infoStringProvider.getUpdate()
            "in_queue" -> progressDescription = infoStringProvider.getDownloadInQueueString()
            "error_no_space" -> progressDescription = infoStringProvider.getProblemNoSpace()
            "error_network" -> progressDescription = infoStringProvider.getProblemWithDownload()
            "paused" -> progressDescription = infoStringProvider.getDownloadPausedString()
        }
        componentData += ProgressDescriptionComponent(progressDescription)
    }

    /**
     * Copies the download manager's progress and status onto the item. Progress goes only into an
     * existing ProgressComponent, and without a status component the method stops after that.
     */
    fun updateDownloadableState(componentData: ComponentData) {
        val downloadable = componentData.invoke<DownloadableComponent>()?.downloadable ?: return

        val progress = getProgress(downloadable)
        val status = getStatus(downloadable)

        val progressComponent = componentData.invoke<ProgressComponent>()
        progressComponent?.count = progress.toFloat()

        val statusComponent = componentData.invoke<DownloadStatusStringComponent>() ?: return

        // Both checks read the status from before this call. The IsPreviousStatusNeedUpdate marker
        // is set when the item was need_update and cleared once it was seen as download, and it
        // stays through any statuses in between.
        if (statusComponent.status == "need_update") {
            componentData += IsPreviousStatusNeedUpdate
        }

        if (statusComponent.status == "download") {
            componentData -= IsPreviousStatusNeedUpdate
        }

        statusComponent.status = status
    }

    fun hasFreeSpace(size: Long): Boolean {
        // Compares against the first value of storageInfo. The test is strictly greater, so a size
        // exactly equal to it returns false.
        return memoryService.storageInfo.first > size
    }

    suspend fun download(downloadable: Downloadable) {
        // This is awaited first so the material exists locally before the download manager starts
        // the download.
        receiveMaterial(downloadable.id)
        downloadManager.download(downloadable)
    }

    fun pauseDownloading(id: Int, type: String) {
        downloadManager.pause(id, type)
    }

    fun removeDownloading(id: Int, type: String, downloadable: Downloadable) {
        downloadManager.remove(id, type, downloadable)
    }

    fun getCurrentDownloadable(): Downloadable? {
        return downloadManager.lastDownloadable
    }

    fun getStatus(downloadable: Downloadable): String {
        return downloadManager.getStatus(downloadable)
    }

    private fun getProgress(downloadable: Downloadable): Int {
        return downloadManager.getActualProgress(downloadable)
    }

    fun downloadImmediately(downloadable: Downloadable) {
        downloadManager.downloadImmediately(downloadable)
    }

    fun isEmptyQueue(): Boolean {
        // Reads the same field as getCurrentDownloadable, so the queue counts as empty when no
        // last downloadable is set.
        return downloadManager.lastDownloadable == null
    }

    fun getNotDownloadedSizeMB(materials: Map<ComponentData, List<ComponentData>>): String {
        // Sums the sizes of all list items whose status is not download. Map keys are not counted,
        // items without a downloadable are skipped, and an item in two lists counts twice.
        // Example: sizes 100 (download), 200 (in_queue) and 300 (paused) give 500.
        var sizeMB = 0L
        materials.entries.toList().flatMap { it.value }.forEach {
            val downloadable = it.invoke<DownloadableComponent>()?.downloadable ?: return@forEach
            if (getStatus(downloadable) != "download") {
                sizeMB += downloadable.size
            }
        }
        return FileSizeUtils.readableFileSizeAdvertised(sizeMB, stringProvider.sizeUnitList)
    }

    fun updateStatus(id: Int, type: String, status: String) {
        downloadManager.updateStatus(id, type, status)
    }

    fun cancel() {
        compoundRepository.cancel()
    }

    /**
     * lastPage tells the caller whether more pages can be requested; offline results always report
     * true.
     */
    class SearchResult(val items: Map<ComponentData, List<ComponentData>>, val lastPage: Boolean)

    suspend fun getMaterialsBySearchOffline(query: String, categoryId: Int?): SearchResult {
        /**
         * Searches stored categories, or all of them when categoryId is null. A material is kept
         * when any of its search content contains query, ignoring case.
         */
        val categories = compoundProvider.getCategories(*listOfNotNull(categoryId).toIntArray())
        val convert = categories.flatMap { category ->
            category.subcategories.forEach { subcategory ->
                subcategory.materials = subcategory.materials.filter { material ->
                    material.searchContent.any {
                        // The filtered list replaces the materials on the subcategory objects
                        // returned by the provider.
                        it.contains(query, ignoreCase = true)
                    }
                }
            }

            // Subcategories are sorted by descending order value before mapping, and mapComponents
            // then drops those left without items.
            category.subcategories.sortedByDescending { it.order }.map {
                mapper.map(it)
            }
        }
        return SearchResult(mapComponents(convert), true)
    }

    private val searchApiServices: SearchApiService by lazy { BaseApp.getApplication().assembly.getInstance(SearchApiService::class.java) }

    suspend fun getMaterialsBySearch(query: String, page: Int): SearchResult {
        // Offline, the page is ignored and every stored category is searched.
        if (!isOnline()) {
            return getMaterialsBySearchOffline(query, null)
        }


        // Page 1 or lower starts a new search and empties both caches; later pages add to them.
        if (page <= 1) {
            searchMaterialCache.clear()
            searchSubCategoryCache.clear()
        }

        // The request is limited to the module's configured id and the info type.
        val collectionId = getModuleConfiguration().id.toString()
        val searchResponseDto = searchApiServices.getMaterialsByQuery(
                listOf(collectionId),
                listOf("info"),
                query,
                page
        ).success
        // A failed or empty response adds no items, but the cached results of earlier pages are
        // still returned.
        val responseData = searchResponseDto?.items.orEmpty()
        val subcategories = mutableSetOf<InfoSubCategory>()
        val materials = mutableListOf<InfoMaterial>()
        responseData.forEach { searchItemDto ->
            val subcategory = InfoSubCategory().apply {
                // When additional data is missing, the id and name keep their defaults from a
                // fresh InfoSubCategory.
                id = searchItemDto.additionalData?.subcategoryId ?: id
                name = searchItemDto.additionalData?.subcategoryName ?: name
            }
            // Subcategories that repeat across items collapse only when InfoSubCategory treats
            // them as equal.
            subcategories.add(subcategory)

            val material = InfoMaterial(searchItemDto).apply {
                recalculateDownloadable()
            }
            materials.add(material)
        }


        val subcategoryItems = subcategories.map {
            mapper.map(it)
        }
        val materialItems = materials.map {
            val materialItem = materialMapper.map(it)
            updateDownloadableState(materialItem)
            materialItem
        }

        // Removing equal entries before adding them keeps a re-fetched item from appearing twice
        // and moves it to the end.
        searchMaterialCache.removeAll(materialItems)
        searchMaterialCache.addAll(materialItems)

        searchSubCategoryCache.removeAll(subcategoryItems)
        searchSubCategoryCache.addAll(subcategoryItems)

        // Materials without a ParentIdComponent are grouped under the null key and so are never
        // attached to a subcategory.
        val subcategoryIdToMaterialsMap = mutableMapOf<Int?, MutableList<ComponentData>>()

        searchMaterialCache.forEach { materialComponent ->
            val subcategoryId = materialComponent.invoke<ParentIdComponent>()?.id
            subcategoryIdToMaterialsMap.getOrPut(subcategoryId) { mutableListOf() }.add(materialComponent)
        }

        searchSubCategoryCache.forEach { subcategoryComponent ->
            val subcategoryId = subcategoryComponent.invoke<IdComponent>()?.id ?: return@forEach
            val subcategoryMaterials = subcategoryIdToMaterialsMap[subcategoryId] ?: return@forEach
            subcategoryComponent += ListComponent(subcategoryMaterials)
        }

        val items = mapComponents(searchSubCategoryCache)

        // This is the last page when currentPage equals pagesCount, for example page 3 of 3;
        // missing pagination counts as not last.
        val lastPage = searchResponseDto?.meta?.pagination?.let { pagination ->
            pagination.currentPage == pagination.pagesCount
        } ?: false
        return SearchResult(items, lastPage)
    }

    companion object {

        /**
         * getSubCategories compares its type to SEARCH_VIEW; any other value, such as
         * CATEGORY_VIEW, takes the badge and progress path.
         */
        const val SEARCH_VIEW = 0

        const val CATEGORY_VIEW = 2
    }
}
