/*
 * Keeps learning items (programs and trajectories) for a module in a local database, syncs them
 * from the server, and turns them into view models. fetch syncs: it sends pending statistics,
 * refreshes categories and tags, then pulls item content and item statistics by comparing server
 * update stamps with local rows, and finally refreshes "is new" data and fires an event. getItems
 * and its wrappers read the local tables and join in statistics, program rows, categories, tags,
 * favorites, downloads, offline flags and novelty. It then filters and sorts the result in memory.
 * Node and next-node queries reuse getItems or build placeholder items when a node has no stored
 * item.
 */
package com.elberex.learningprograms.data.repository

import com.elberex.categories.data.CategoriesRepository
import com.elberex.categories.data.TagsRepository
import com.elberex.categories.data.model.CategoryModel
import com.elberex.categories.data.model.TagModel
import com.elberex.common_api.data.model.FileModel
import com.elberex.common_api.data.model.ImageModel
import com.elberex.common_api.data.network.FileDto
import com.elberex.common_api.data.network.ImageDto
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.ext.receivePages
import com.elberex.core.app.BaseApp
import com.elberex.core.data.Certificate
import com.elberex.core.data.CertificateItem
import com.elberex.core.data.beans.EntityKey
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.CoreEvents
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.providers.DeadlineProvider
import com.elberex.core.screens.certificates.CertificateProvider
import com.elberex.core.services.DownloadManager
import com.elberex.core.services.favorites.database.FavoritesCompoundProvider
import com.elberex.learningprograms.LearningProgramHelper
import com.elberex.learningprograms.data.LearningItemId
import com.elberex.learningprograms.data.api.LearningItemFilterQuery
import com.elberex.learningprograms.data.api.LearningItemsApi
import com.elberex.learningprograms.data.api.response.LearningItemDto
import com.elberex.learningprograms.data.api.response.LearningItemStatisticDto
import com.elberex.learningprograms.data.api.response.LearningUpdateDto
import com.elberex.learningprograms.data.db.providers.LearningItemsProvider
import com.elberex.learningprograms.data.db.providers.LearningItemsStatisticProvider
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.data.db.tables.LearningItemStatisticTable
import com.elberex.learningprograms.data.db.tables.LearningItemTable
import com.elberex.learningprograms.data.db.tables.LearningNodeTable
import com.elberex.learningprograms.data.db.tables.LearningProgram
import com.elberex.learningprograms.data.db.tables.LearningProgramStatistic
import com.elberex.learningprograms.data.model.LearningItemNextNodeModel
import com.elberex.learningprograms.data.models.LearningItemModel
import com.elberex.learningprograms.data.models.LearningNodeModel
import com.elberex.learningprograms.services.repo.LearningProgramCompoundRepository
import java.sql.SQLException
import kotlin.math.max

class LearningItemsRepository internal constructor(private val api: LearningItemsApi,
                              private val db: LearningItemsProvider,
                              private val statisticDb: LearningItemsStatisticProvider,
                              private val nodesRepository: LearningNodesRepository,
                              private val programsProvider: LearningProgramsCompoundProvider,
                              private val learningProgramHelper: LearningProgramHelper,
                              private val deadlineProvider: DeadlineProvider,
                              private val categoriesRepository: CategoriesRepository,
                              private val tagsRepository: TagsRepository,
                              private val favoritesProvider: FavoritesCompoundProvider,
                              private val certificateProvider: CertificateProvider,
                              private val downloadManager: DownloadManager,
                              private val isNewEntityRepository: IsNewEntityRepository) {
    /**
     * One compound repository per module id, created on first use and reused by later fetch calls
     * for the same module.
     */
    private val compoundRepositoryCache = mutableMapOf<Int, LearningProgramCompoundRepository>()

    private fun getProgramRepository(moduleId: Int) = compoundRepositoryCache.getOrPut(moduleId) {
        LearningProgramCompoundRepository(moduleId)
    }

    /**
     * Steps run in sequence and each one is awaited. Content is pulled before statistics. If a
     * category, tag or content step throws, the exception propagates and the later steps are
     * skipped. Only the novelty update and the event have their own error handling.
     */
    suspend fun fetch(moduleId: Int) {
        //Отправка не отправленной статистики на сервер
        getProgramRepository(moduleId).sendStatistics()
        // Categories are fetched under the "learning_items" key, the same key getItems uses to
        // read them back.
        categoriesRepository.fetch(moduleId, "learning_items")
        tagsRepository.fetch(moduleId)
        fetchContent(moduleId)
        fetchStatistic(moduleId)

        // If the novelty update fails, the method returns early, so no IsNewChanged event is fired
        // for this module.
        try {
            isNewEntityRepository.update()
        } catch (e: Throwable) {
            e.printStackTrace()
            return
        }

        //Доурабливаем статистику новизны ноже перед вызовом нового события
        try {
            // The event bus is taken from the application's assembly and the event is posted to
            // the UI thread. Any failure is only printed, so fetch still completes normally.
            BaseApp.getApplication().assembly
                .getInstance(AppEventBus::class.java)
                .fireEventOnUiThread(CoreEvents.IsNewChanged(moduleId))
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Only module, category, ids and direct availability are pushed to the database query. Content
     * type, required flag, deadline, status, tags and text are matched in memory after mapping,
     * and sorting happens last. With a null query every stored item of the module is returned in
     * default order.
     */
    suspend fun getItems(moduleId: Int, query: LearningItemFilterQuery? = null): List<LearningItemModel> {
        val itemsTable = db
            .getListByQuery(moduleId, query?.categoryId, query?.ids, query?.isDirectAvailable)
            .query()
        val itemIds = itemsTable.map { it.id }
        // Trajectory entity ids are collected for the offline lookup of nodes. Program entity ids
        // are used to load program rows, downloads and offline flags.
        val statisticsIds = itemsTable.filter { it.entityType == "trajectory" }.map { it.entityId }
        val programsIds = itemsTable.filter { it.entityType == "learning_programs" }.map { it.entityId }

        // Stored statistics are loaded by item id, so each one lines up with the table row of the
        // same id.
        val statistics = statisticDb.getListByIds(itemIds).associateBy { it.id }

        // The programs table is skipped when there are no program ids, which avoids a lookup with
        // an empty vararg. Each program becomes a statistic row through toLearningItemStatistic.
        val programs = (if (programsIds.isEmpty()) listOf<LearningProgram>()
        else programsProvider.getLearningProgramsByIds(*programsIds.toIntArray(), moduleId = moduleId))
            .map { toLearningItemStatistic(it) }
            .associateBy { it.id }

        // Program statistics are built from the programs table and override any stored statistic
        // with the same id, because the map on the right of + wins on duplicate keys.
        val statisticsCompound = statistics + programs
        // When the query names a category only that category is loaded. Otherwise the list
        // argument is null.
        val categories = categoriesRepository
            .getCategories(moduleId, "learning_items", query?.categoryId?.let { listOf(it) })
            .associateBy { it.id }
        // Tag ids from all rows are de-duplicated before the lookup.
        val tags = tagsRepository
            .getTags(moduleId, itemsTable.flatMap { it.tags }.toSet().toList())
            .associateBy { it.id }
        // Favorites use other type names than the items table. Each group is renamed before the
        // lookup and renamed back afterwards, for example "trajectory" goes out as
        // "learning_track" and comes back as "trajectory". This lets the later key check use the
        // table's own entity type.
        val favorites = itemsTable
            .groupBy { it.entityType }
            .map {
                Pair(when (it.key) {
                    "learning_programs" -> "learning_program"
                    "trajectory" -> "learning_track"
                    else -> it.key
                }, it.value.map(LearningItemTable::entityId))
            }
            .flatMap { favoritesProvider.getFavorites(it.first, it.second) }
            //fixme эту дребедень надо перенести в слой data
            .map { Pair(when (it.entityType) {
                "learning_program" -> "learning_programs"
                "learning_track" -> "trajectory"
                else -> it.entityType
            }, it.entityId) }
            .associateBy { EntityKey(it.first, it.second) }
        // Downloads are requested only for programs, so trajectories never get a download entry.
        val downloads  = downloadManager.getDownloads(programsIds.map { EntityKey("learning_programs", it) })
            .associateBy { it.id }
        // Offline flags of both kinds are merged into one map. Keys are built with
        // LearningItemId.get from the type and entity id so they match the row ids used in the
        // lookup below.
        val offline = nodesRepository.getNodesOfflineMap(statisticsIds)
            .mapKeys { LearningItemId.get("trajectory", it.key) } +
                programsProvider.getProgramsOffline(programsIds)
                    .mapKeys { LearningItemId.get("learning_programs", it.key) }
        // Novelty is requested for every row by entity type and id.
        val isNewList = isNewEntityRepository.getIsNew(itemsTable.map { EntityKey(it.entityType, it.entityId) })

        return itemsTable
            .map {
                val category = categories[it.categoryId] ?: CategoryModel(it.categoryId, "", 0)
                // Tag ids with no loaded tag are dropped.
                val itemTags = it.tags.mapNotNull { tag -> tags[tag] }
                val isFavorite = favorites.containsKey(EntityKey(it.entityType, it.entityId))
                val download = downloads[EntityKey(it.entityType, it.entityId)]
                // Only a download whose status is exactly "download" counts as downloaded. A
                // missing entry counts as not downloaded.
                val isDownloaded = download?.status == "download"
                // A row with no offline entry counts as not available offline.
                val isAvailableOffline = offline[it.id] ?: false
                // Statistics are keyed by the item id, which includes the entity type.
                val item = statisticsCompound[it.id]
                // The flag is true when the row's key is absent from the list returned by
                // getIsNew.
                val isNew = EntityKey(it.entityType, it.entityId) !in isNewList
                mapItem(category, it, item, itemTags, isFavorite, isDownloaded, isAvailableOffline, isNew)
            }
            .filter {
                // Each query criterion yields a Boolean, or null when that criterion is not set.
                // listOfNotNull drops the unset ones, and all on an empty list is true. For
                // example, a query with only required = true keeps exactly the items whose
                // isRequired is true. An item with no deadline is matched as StatusMaterial.NONE.
                listOfNotNull(
                    query?.contentType?.contains(it.contentType),
                    query?.required?.let { required -> it.isRequired == required },
                    // a warning deadline is filtered as an assigned one
                    query?.deadline?.contains(it.deadline?.status?.let { status ->
                        if (status == StatusMaterial.WARNING) StatusMaterial.ASSIGNED else status
                    } ?: StatusMaterial.NONE),
                    query?.status?.contains(it.status.status),
                    query?.tags?.let { ids -> it.tags.any { tag -> ids.contains(tag.id) } },
                    query?.query?.let { text -> it.name.contains(text, ignoreCase = true) }
                ).all { result -> result }
            }
            .let {
                // A null query or a null sort falls back to the default comparator.
                when (query?.sort ?: LearningItemFilterQuery.Sort.Default) {
                    LearningItemFilterQuery.Sort.Default -> it.sortedWith(DefaultItemsComparator())
                    LearningItemFilterQuery.Sort.NewFirst -> it.sortedWith(NewFirstItemsComparator())
                    LearningItemFilterQuery.Sort.Alphabet -> it.sortedWith(AlphabetItemsComparator())
                    LearningItemFilterQuery.Sort.Deadline -> it.sortedWith(DeadlineItemsComparator())
                    // sortedWith is stable, so the second sort decides the final order. Items that
                    // compare equal under MarkSecondaryItemsComparator keep the order set by
                    // MarkItemsComparator.
                    LearningItemFilterQuery.Sort.Mark -> it
                        .sortedWith(MarkItemsComparator())
                        .sortedWith(MarkSecondaryItemsComparator())
                }
            }
    }

    /**
     * Syncs item content in two passes. First it collects the id and update stamp of every server
     * item in pages of 20. Then it downloads full data only for ids whose stamp differs from the
     * local row.
     */
    private suspend fun fetchContent(moduleId: Int) {
        // The block appends each page's items and yields the next page from meta. It yields null
        // when the call has no success body or no meta.
        val updates = receivePages<LearningUpdateDto> {
            api.getUpdates(moduleId, it, 20).success?.also {
                if (it.learningItems != null) {
                    addAll(it.learningItems)
                }
            }?.meta?.nextPage()
        }

        val contentIds = updates.map(LearningUpdateDto::learningItemId)
        val local = db.getUpdates(moduleId).associateBy(LearningItemTable::id)
        // Local ids missing from the server list are deleted. For example, local {a, b, c} against
        // server {a, c, d} deletes b.
        val deletedIds = local.keys.toMutableList().apply { removeAll(contentIds) }
        // A server id with no local row is compared against null, so it is downloaded whenever its
        // stamp is set. Rows whose stamps match are left untouched.
        val updatedIds = updates.filter { it.updatedAt != local[it.learningItemId]?.updatedAt }
            .map(LearningUpdateDto::learningItemId)


        if (deletedIds.isNotEmpty()) db.deleteByIds(deletedIds)

        // Deletions are already applied when this early return happens.
        if (updatedIds.isEmpty()) return //обновлять нечего

        // Changed items are requested by id through the filter query, paged, converted to table
        // rows and added to the database.
        db.addList(receivePages<LearningItemDto> {
            api.getUpdated(LearningItemFilterQuery().apply { ids = updatedIds }, it, moduleId = moduleId)
                .success?.also {
                    if (it.learningItems != null) {
                        addAll(it.learningItems)
                    }
                }?.meta?.nextPage()
        }.map(::LearningItemTable))
    }

    /**
     * Follows the same diff-and-download scheme as fetchContent, but for statistics. It also
     * writes program statistics into the programs table and stores the certificates found in the
     * downloaded statistics.
     */
    private suspend fun fetchStatistic(moduleId: Int) {
        var updates = receivePages<LearningUpdateDto> {
            api.getStatisticUpdates(moduleId, it, 20).success?.also {
                if (it.learningItems != null) {
                    addAll(it.learningItems)
                }
            }?.meta?.nextPage()
        }

        val contentIds = updates.map(LearningUpdateDto::learningItemId)
        val local = statisticDb.getUpdates(moduleId).associateBy(LearningItemStatisticTable::id)
        val deletedIds = local.keys.toMutableList().apply { removeAll(contentIds) }
        // A missing server stamp is compared as 0. A server id with no local statistic compares
        // null against a number, so it always counts as updated.
        val updatedIds = updates.filter { local[it.learningItemId]?.updatedAt != (it.updatedAt ?: 0) }
            .map(LearningUpdateDto::learningItemId)

        if (deletedIds.isNotEmpty()) statisticDb.deleteByIds(deletedIds)

        if (updatedIds.isEmpty()) return //обновлять нечего

        val statistics = receivePages<LearningItemStatisticDto> {
            api.getStatisticUpdated(LearningItemFilterQuery().apply { ids = updatedIds }, it, moduleId)
                .success?.also {
                    if (it.learningItems != null) {
                        addAll(it.learningItems)
                    }
                }?.meta?.nextPage()
        }

        // Only statistics grouped under "learning_program" are also written to the programs table,
        // each tagged with the module id. Other entity types are stored only in the item
        // statistics table below.
        statistics
            .groupBy(LearningItemStatisticDto::learningItemEntityType)
            .forEach {
                when (it.key) {
                    "learning_program" -> {
                        programsProvider.updateProgramStatistics(
                            it.value.map { dto -> LearningProgramStatistic(dto, moduleId)})
                    }
                }
            }

        // Every downloaded statistic is stored with the module id, including the ones already
        // written to the programs table.
        statisticDb.addList(statistics.map { LearningItemStatisticTable(moduleId, it) })

        val certificates = mutableListOf<Certificate>()

        // Each statistic that carries a certificate becomes one Certificate of type
        // "learning_programs". Entries lacking an id, url or date are skipped. A certificate whose
        // entries were all skipped is still stored, with an empty list.
        statistics.forEach { item ->
            item.certificate?.let {
                val certificateList = mutableListOf<CertificateItem>()
                it.certificateList.forEach {
                    if (it.id != null && it.url != null && it.date != null) {
                        certificateList.add(CertificateItem(it.id.toInt(), it.url, it.date.toLong()))
                    }
                }
                val certificate = Certificate(it.id, "learning_programs", it.date.toInt(), it.name, moduleId, "", certificateList)
                certificates.add(certificate)
            }
        }

        // The list may be empty when no statistic carried a certificate.
        certificateProvider.addList(certificates)
    }

    /**
     * Builds the view model from a table row, its optional statistic and the lookups prepared in
     * getItems. A missing statistic gives an assigned, unchecked, not-new status, zero progress
     * and zero earned points.
     */
    private fun mapItem(category: CategoryModel,
                        item: LearningItemTable,
                        statistic: LearningItemStatisticTable?,
                        tags: List<TagModel>,
                        isFavorite: Boolean,
                        isDownloaded: Boolean,
                        isAvailableOffline: Boolean,
                        isNew: Boolean): LearningItemModel = LearningItemModel(
        id = item.entityId,
        moduleId = item.moduleId,
        name = item.name,
        description = item.description,
        image = item.image?.let {
            // Only the origin file's url and size are used for the image.
            ImageModel(FileModel(it.origin.url, it.origin.size))
        },
        order = item.order,
        updatedAt = max(item.updatedAt, statistic?.updatedAt ?: 0),
        status = statistic?.status?.takeIf { statistic != null }?.let {
            // The listed statuses are kept as they are, and any other status becomes ASSIGNED. The
            // item is new only when both the statistic and the novelty lookup say so.
            LearningItemModel.Status(
                status = when (it) {
                    StatusMaterial.ASSIGNED,
                    StatusMaterial.IN_PROGRESS,
                    StatusMaterial.CHECKED,
                    StatusMaterial.NEW,
                    StatusMaterial.SUCCESS,
                    StatusMaterial.FAILURE,
                    StatusMaterial.ON_CHECKING -> it
                    else -> StatusMaterial.ASSIGNED
                },
                isNew = statistic!!.isNew && isNew,
                isChecked = statistic.isChecked
            )
        } ?: LearningItemModel.Status(
            status = StatusMaterial.ASSIGNED,
            isChecked = false,
            isNew = false
        ),
        progress = LearningItemModel.Progress(
            progress = statistic?.percent?.div(100f) ?: 0f,
            startTime = statistic?.startTime ?: 0,
            updatedAt = statistic?.updatedAt ?: 0,
            endTime = statistic?.endTime ?: 0
        ),
        points = item.maxPoints?.takeIf { it > 0 }?.let { maxPoints ->
            LearningItemModel.Points(
                value = statistic?.points ?: 0,
                max = maxPoints
            )
        },
        inRating = item.inRating,
        contentType = item.entityType,
        mark = item.feedbackAverageMark,
        markCount = item.feedbackCount,
        isRequired = item.isRequired,
        trackOrder = item.trackOrder,
        comments = LearningItemModel.Comment(item.allowCommenting, item.countComments, item.countNewComments, item.isCommented),
        deadline = item
            .takeIf { it.deadlineForPassingAt != 0 }
            ?.let {
                LearningItemModel.Deadline(
                    status = deadlineProvider.getDeadlineStatus(
                        endTime = it.deadlineForPassingAt,
                        noticeTime = it.deadlineForPassingNoticeForTime,
                        statisticEndTime = statistic?.endTime ?: 0
                    ),
                    time = it.deadlineForPassingAt,
                    warning = it.deadlineForPassingNoticeForTime
                )
            },
        review = item
            .takeIf {
                it.isFeedbackAvailable
            }?.let {
                LearningItemModel.Review(
                    rating = it.feedbackAverageMark,
                    count = it.feedbackCount,
                    isFeedbackAvailable = it.isFeedbackAvailable,
                    isFeedbackCommentAvailable = it.isFeedbackCommentAvailable,
                    isAnotherUserFeedbackAvailable = it.isAnotherUserFeedbackAvailable,
                    userHasFeedback = statistic?.userHasFeedback ?: false
                )
            },
        tags = tags.map { tag ->
            LearningItemModel.Tag(
                id = tag.id,
                name = tag.name
            )
        },
        category = LearningItemModel.Category(
            id = category.id,
            name = category.name,
            order = category.order
        ),
        isFavorite = isFavorite,
        offline = LearningItemModel.Offline(isDownloaded, isAvailableOffline),
        certificatesCount = statistic?.certificateList?.size ?: 0)

    /**
     * Looks the item up by its item id through getItems. It returns null when the id is unknown or
     * is excluded by the database query.
     */
    suspend fun getItem(moduleId: Int, id: String): LearningItemModel? = getItems(moduleId, LearningItemFilterQuery().apply { ids = listOf(id) }).firstOrNull()

    /**
     * Delegates to the nodes repository, which fetches the nodes of one trajectory for the module.
     */
    suspend fun fetchNodes(moduleId: Int, id: Int) {
        nodesRepository.fetch(moduleId, id)
    }

    /**
     * Maps each node of a trajectory to its stored item when one exists, loading all of them with
     * a single getItems call. Nodes without a stored item get a placeholder from toLearningItem.
     * The second model argument is the negation of the node's availability.
     */
    suspend fun getNodes(moduleId: Int, id: Int): List<LearningNodeModel> {
        val nodes = nodesRepository.getNodes(id)
        val nodesIds = nodes.map { LearningItemId.get(it.entityType, it.entityId) }
        val nodesItems = getItems(moduleId, LearningItemFilterQuery().apply { ids = nodesIds })
            .associateBy { LearningItemId.get(it.contentType, it.id) }

        return nodes.map {
            val item = nodesItems[LearningItemId.get(it.entityType, it.entityId)] ?: toLearningItem(it, moduleId)
            LearningNodeModel(item, !it.isAvailable)
        }
    }

    /**
     * Asks the server for the next node of a trajectory and maps the reply.
     */
    suspend fun getNextNode(moduleId: Int, id: Int): LearningItemNextNodeModel {
        val response = api.getNextNode(LearningItemId.get("trajectory", id), moduleId)
        val nextNodeAvailability = response.success?.nextNodeAvailability
        // The track is finished when its status is success or failure.
        val trackStatus = listOf(StatusMaterial.FAILURE, StatusMaterial.SUCCESS)
        // Server status strings become material statuses. A missing status, or one that is not
        // recognised, becomes ASSIGNED.
        val trackStatusFinished = when (response.success?.trackStat?.status) {
            null -> StatusMaterial.ASSIGNED
            "completed" -> StatusMaterial.SUCCESS
            "fail" -> StatusMaterial.FAILURE
            "in_progress" -> StatusMaterial.IN_PROGRESS
            "checking" -> StatusMaterial.ON_CHECKING
            "appointed" -> StatusMaterial.ASSIGNED
            else -> StatusMaterial.ASSIGNED
        }
        // A delay applies only when the next node is marked unavailable and has a positive
        // availability date.
        val delay = nextNodeAvailability?.available == false &&
                response.success?.nextNodeAvailability?.availabilityDate?.let { it > 0 } == true
        val currentNode = response.success?.currentNode
        // Checks are made in priority order: finished, then delay, then current node, then retry.
        // For example, a "fail" status yields Completed even with a delay pending, and a reply
        // with no success body yields status ASSIGNED and Retry.
        val node = when {
            trackStatusFinished in trackStatus -> LearningItemNextNodeModel.NextNode.Completed()
            delay -> LearningItemNextNodeModel.NextNode.Delay(response.success?.nextNodeAvailability?.availabilityDate ?: 0)
            currentNode != null -> LearningItemNextNodeModel.NextNode.Available(
                toLearningItem(LearningNodeTable(id, currentNode), moduleId))
            else -> LearningItemNextNodeModel.NextNode.Retry()
        }
        return LearningItemNextNodeModel(
            status = trackStatusFinished,
            node = node
        )
    }

    /**
     * Получение отступа плитки в треке по его Id
     *
     * @param id идентификатор трэка
     * @return индент, или исключение ISE если трэк не найден в базе
     * */
    @Throws(SQLException::class)
    suspend fun getTrackOrder(id: Int) = (db.getTrackOrder(LearningItemId.get("trajectory", id))
        ?: throw IllegalStateException())

    /**
     * Builds a statistic row from a program. Fields the program has no statistic for keep the
     * row's own default values. Points and percent fall back to values computed by the program
     * helper. getItems uses the result without saving it, and addProgram stores it.
     */
    private fun toLearningItemStatistic(program: LearningProgram) = LearningItemStatisticTable().apply {
        id = LearningItemId.get("learning_programs", program.id)
        entityId = program.id
        entityType = "learning_programs"
        updatedAt = program.statistic?.updatedAt?.toInt() ?: updatedAt
        endTime = program.statistic?.endTime?.toInt() ?: endTime
        isNew = program.statistic?.isNew ?: isNew
        isChecked = program.statistic?.isChecked ?: isChecked
        userHasFeedback = program.statistic?.hasUserFeedback ?: userHasFeedback
        // Uses the same status string mapping as getNextNode. A program without statistics is
        // ASSIGNED.
        status = when (program.statistic?.status) {
            "completed" -> StatusMaterial.SUCCESS
            "fail" -> StatusMaterial.FAILURE
            "in_progress" -> StatusMaterial.IN_PROGRESS
            "checking" -> StatusMaterial.ON_CHECKING
            "appointed" -> StatusMaterial.ASSIGNED
            else -> StatusMaterial.ASSIGNED
        }
        points = program.statistic?.points ?: learningProgramHelper.getRatingData(program).earnPoints
        percent = program.statistic?.percent ?: learningProgramHelper.getPercentPassing(program)
        startTime = program.statistic?.startTime?.toInt() ?: startTime
        moduleId = program.statistic?.moduleId ?: moduleId
    }

    /**
     * Builds a placeholder item from a node with neutral values: assigned status, no progress, no
     * points, no tags, an empty category, and no deadline, review or comments.
     */
    private fun toLearningItem(node: LearningNodeTable, moduleId: Int) = LearningItemModel(
        id = node.entityId,
        moduleId = moduleId,
        name = node.name,
        description = "",
        image = node.image,
        order = node.order,
        updatedAt = node.updatedAt,
        status = LearningItemModel.Status(StatusMaterial.ASSIGNED, isChecked = false, isNew = false),
        progress = LearningItemModel.Progress(progress = 0f, startTime = 0, endTime = 0),
        points = null,
        inRating = false,
        contentType = node.entityType,
        mark = 0f,
        markCount = 0,
        isRequired = false,
        tags = emptyList(),
        category = LearningItemModel.Category(0, "", 0),
        isFavorite = false,
        offline = LearningItemModel.Offline(false, false),
        deadline = null,
        review = null,
        certificatesCount = 0,
        comments = null)

    /**
     * Removes every stored item row. Statistics stay until clearStatistic is called.
     */
    @Throws(SQLException::class)
    fun clearContent() {
        db.deleteAll()
    }

    /**
     * Removes every stored item statistic row. Item rows and the programs table are not touched.
     */
    @Throws(SQLException::class)
    fun clearStatistic() {
        statisticDb.deleteAll()
    }

    /**
     * Copies one program from the programs table into the item and statistic tables so that it
     * shows up in getItems. Nothing is written when the program is not found.
     */
    suspend fun addProgram(moduleId: Int, programId: Int) {
        // The direct-availability flag is read from the existing row before that row is replaced,
        // so the new row keeps it.
        val directAvailable =
            db.isDirectAvailable(LearningItemId.get("learning_programs", programId))

        programsProvider.getLearningProgramsByIds(programId, moduleId = moduleId)
            .firstOrNull()?.also {
                // The statistic row is written before the item row.
                statisticDb.addObject(toLearningItemStatistic(it))

                db.addObject(LearningItemTable().apply {
                    id = LearningItemId.get("learning_programs", it.id)
                    entityId = it.id
                    entityType = "learning_programs"
                    name = it.name
                    description = it.description
                    updatedAt = it.updatedAt.toInt()
                    order = it.order
                    isRequired = it.isRequired
                    // Every image size is taken from the program's wide image, and a missing size
                    // gives a file with null fields.
                    image = ImageModel(ImageDto(
                        small = FileDto(it.imageWide?.small?.size, it.imageWide?.small?.url),
                        medium = FileDto(it.imageWide?.medium?.size, it.imageWide?.medium?.url),
                        large = FileDto(it.imageWide?.large?.size, it.imageWide?.large?.url),
                        origin = FileDto(it.imageWide?.origin?.size, it.imageWide?.origin?.url),
                        thumbnail = FileDto(it.imageWide?.origin?.size, it.imageWide?.origin?.url)
                    ))
                    categoryId = it.category.id
                    // Only tag ids are stored, and getItems resolves them to tags later.
                    tags = ArrayList(it.tags.map { it.id })
                    isFeedbackAvailable = it.isFeedbackAvaialable
                    isFeedbackCommentAvailable = it.isFeedbackCommentAvaialable
                    isAnotherUserFeedbackAvailable = it.isAnotherUserFeedbackAvaialable
                    deadlineForPassingAt = it.deadlineForPassingAt.toInt()
                    deadlineForPassingNoticeForTime = it.deadlineForPassingNoticeForTime.toInt()
                    feedbackCount = it.feedbackCount
                    feedbackAverageMark = it.feedbackAverageMark.toFloat()
                    favorite = it.isFavorite
                    this.moduleId = it.moduleId
                    moduleName = it.moduleName
                    allowCommenting = it.allowCommenting
                    countComments = it.countComments
                    countNewComments = it.countNewComments
                    isCommented = it.isCommented
                    allowSkipMaterial = it.allowSkipMaterial
                    maxPoints = it.maxPoints
                    // this is needed because the local directAvailable would otherwise shadow the
                    // row property.
                    this.directAvailable = directAvailable
                })
            }
    }
}
