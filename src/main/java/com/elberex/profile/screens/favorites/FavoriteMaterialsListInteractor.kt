/*
 * Builds the favorites screen model. Favorites from the compound provider and the offline provider
 * are merged, filtered and sorted newest first. Each favorite's offline availability is resolved
 * by entity type, and each favorite becomes a ComponentData row inside one ListComponent.
 * getFilters reads the TypeStringComponent and ModuleComponent back out of that tree to request
 * filter items. updateFavorite converts the screen's type string back to the stored entity type.
 * fetch only delegates to the favorites service; getFavorites reads the providers directly and
 * never calls it.
 */
package com.elberex.profile.screens.favorites

import com.elberex.commonresources.data.api.Image
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.ImageErrorComponent
import com.elberex.core.data.ImageStyleComponent
import com.elberex.core.data.InfoComponent
import com.elberex.core.data.IsOfflineComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.ModuleComponent
import com.elberex.core.data.StringOptionComponent
import com.elberex.core.data.TimestampComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.beans.EntityKey
import com.elberex.core.providers.ContentIconProvider
import com.elberex.core.providers.FilterByContentTypeProvider
import com.elberex.core.providers.FilterContentByModuleId
import com.elberex.core.providers.FilterItem
import com.elberex.core.providers.StringProvider
import com.elberex.core.providers.UserIconProvider
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.favorites.database.FavoriteBean
import com.elberex.core.services.favorites.database.FavoriteMerger
import com.elberex.core.services.favorites.database.FavoriteOfflineBean
import com.elberex.core.services.favorites.database.FavoritesCompoundProvider
import com.elberex.core.services.favorites.database.FavoritesOfflineProvider
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.data.repository.LearningNodesRepository
import com.elberex.screens.types.base.interactor.Interactor

import javax.inject.Inject

class FavoriteMaterialsListInteractor @Inject constructor(
    private val contentIconProvider: ContentIconProvider,
    private val nodesRepository: LearningNodesRepository,
    private val programsProvider: LearningProgramsCompoundProvider,
) : Interactor() {

    /**
     * These services come from the application's assembly when the interactor is constructed, not
     * through the injected constructor, so BaseApp.application must already be set up by then.
     */
    private val favoriteService =
        BaseApp.application.assembly.getInstance(FavoritesService::class.java)
    private val compoundProvider =
        BaseApp.application.assembly.getInstance(FavoritesCompoundProvider::class.java)
    private val stringProvider =
        BaseApp.application.assembly.getInstance(StringProvider::class.java)
    private val userIconProvider =
        BaseApp.application.assembly.getInstance(UserIconProvider::class.java)
    private val moduleDescriptionProvider =
        BaseApp.application.assembly.getInstance(ModuleDescriptionProvider::class.java)
    private val favoritesOffline =
        BaseApp.application.assembly.getInstance(FavoritesOfflineProvider::class.java)
    private val merger = BaseApp.application.assembly.getInstance(FavoriteMerger::class.java)
    private val networkStateProvider =
        BaseApp.application.assembly.getInstance(NetworkStateProvider::class.java)
    private val filterProvider =
        BaseApp.application.assembly.getInstance(FilterByContentTypeProvider::class.java)


    suspend fun fetch() {
        favoriteService.fetch()
    }

    suspend fun getFavorites(): ComponentData {
        val favoritesBeans = compoundProvider.getFavorites()
        val favoritesOfflineBeans = favoritesOffline.getList()
        // Offline entries that were un-favorited are hidden from the list
        val merged =
            merger.mergeList(favoritesBeans, favoritesOfflineBeans).filter {
                !(it is FavoriteOfflineBean && !it.favorite)
            }
                .sortedByDescending { it.createdAt }
        // Maps each favorite's EntityKey to whether its content is available offline; convertData
        // reads it with item.id.
        val statuses: MutableMap<EntityKey, Boolean> = mutableMapOf()

        // Favorites are grouped by entity type so that each type needs only one batched lookup.
        // For learning_track and learning_program the repository results are keyed by entityId and
        // are re-keyed as EntityKey(type, entityId). That is the same form updateFavorite uses for
        // a favorite's id. For example, tracks with entityIds 5 and 9 give keys
        // EntityKey("learning_track", 5) and EntityKey("learning_track", 9). Every other type is
        // marked as offline-available under its own id.
        merged.groupBy { it.entityType }.forEach { entry ->
            val statuseMap = when (entry.key) {
                "learning_track" -> nodesRepository.getNodesOfflineMap(entry.value.map { it.entityId })
                    .mapKeys {
                        EntityKey(
                            entry.key,
                            it.key
                        )
                    }
                "learning_program" -> programsProvider.getProgramsOffline(entry.value.map { it.entityId })
                    .mapKeys {
                        EntityKey(
                            entry.key,
                            it.key
                        )
                    }
                else -> entry.value.associate { it.id to true }
            }

            // Keys from different groups carry different entity types, so one group's entries do
            // not overwrite another's.
            statuses.putAll(statuseMap)
        }
        return convertData(merged, statuses)
    }

    fun isConnected() = networkStateProvider.isConnected()

    /**
     * The request always sets favorite to false, so this only removes favorites. contentType is a
     * TypeStringComponent value from convertData. For example, "trajectory" is stored as
     * EntityKey("learning_track", id).
     */
    suspend fun updateFavorite(contentType: String, id: Int) {
        favoriteService.updateFavorite(FavoriteOfflineBean().apply {
            favorite = false
            this.id = EntityKey(getFavoriteByContentType(contentType), id)
        })
    }

    /**
     * Keeps the order of data, which is newest first, and wraps all rows in one ListComponent on
     * the returned ComponentData.
     */
    private fun convertData(
        data: List<FavoriteBean>,
        offlineMap: Map<EntityKey, Boolean>,
    ): ComponentData {
        val componentData = ComponentData()

        val listItems: MutableList<ComponentData> = mutableListOf()
        data.forEach { item ->
            val model = ComponentData()

            // Inside with(model), each +Component adds that component to this row.
            with(model) {
                +TitleComponent(item.name)
                +ImageComponent(
                    item.image ?: Image()
                )
                +IdComponent(item.entityId)
                +ImageErrorComponent(getIconWide(item.entityType))

                // A positive moduleId uses the favorite's own module. Otherwise the module is
                // looked up from the entity type, which can return null and leave the row without
                // a module chip.
                val moduleInfo = when {
                    item.moduleId > 0 -> ModuleInfo(
                        id = item.moduleId,
                        title = item.moduleName
                    )
                    else -> getModuleDescriptionByContentType(item.entityType)
                }

                // Holds up to three chips: module, category and context entity. A chip is dropped
                // when its source is null or its id is 0 or below. For example, categoryId 0 with
                // contextEntityId 12 gives only the module and context chips.
                val listComponents = listOf(
                    moduleInfo?.let {
                        ComponentData {
                            +IdComponent(it.id)
                            +TitleComponent(it.title)
                        }
                    },
                    item.categoryId.takeIf { it > 0 }?.let {
                        ComponentData {
                            +IdComponent(item.categoryId)
                            +TitleComponent(item.categoryName)
                        }
                    },
                    item.contextEntityId.takeIf { it > 0 }?.let {
                        ComponentData {
                            +IdComponent(item.contextEntityId)
                            +TitleComponent(item.contextEntityName)
                        }
                    }
                ).filterNotNull()

                +ListComponent(items = listComponents)

                // A missing key yields null, so only an explicit true marks the row offline.
                if (offlineMap[item.id] == true) {
                    +IsOfflineComponent
                }

                // The lookup is lazy because only the learning_program and learning_track branches
                // read entityName. It falls back to the "learning_items" module title, then to an
                // empty string.
                val entityName by lazy {
                    if (item.moduleName.isNotEmpty()) item.moduleName
                    else moduleDescriptionProvider.getModuleDescription("learning_items")?.title ?: ""
                }

                // The TypeStringComponent strings set here are what getFilters and
                // getFavoriteByContentType consume. Only the program and track branches add a
                // ModuleComponent, so the other rows reach getFilters with a null moduleId.
                // Unknown entity types get no type component and are skipped by getFilters.
                when (item.entityType) {
                    "learning_program" -> {
                        +InfoComponent(item.contextEntityName.ifEmpty { item.categoryName })
                        +StringOptionComponent(entityName)
                        +ModuleComponent(item.moduleId, item.moduleName)
                        +TypeStringComponent("learning_programs")
                    }
                    "learning_track" -> {
                        +DescriptionComponent(item.categoryName)
                        +InfoComponent(item.categoryName)
                        +StringOptionComponent(entityName)
                        +ModuleComponent(item.moduleId, item.moduleName)
                        +TypeStringComponent("trajectory")
                    }
                    "info" -> {
                        val moduleTitle = moduleDescriptionProvider.getModuleDescription(
                            "infos"
                        )?.title ?: ""
                        +DescriptionComponent(moduleTitle)
                        +InfoComponent(item.categoryName)
                        +StringOptionComponent(moduleTitle)
                        +TypeStringComponent("info_material")
                    }
                    "task" -> {
                        val moduleTitle = moduleDescriptionProvider.getModuleDescription(
                            "tasks"
                        )?.title ?: ""
                        +DescriptionComponent(moduleTitle)
                        +StringOptionComponent(moduleTitle)
                        +TypeStringComponent("task")
                    }
                    "team" -> {
                        +ImageStyleComponent(1)
                        val moduleTitle = moduleDescriptionProvider.getModuleDescription(
                            "team"
                        )?.title ?: ""
                        +DescriptionComponent(moduleTitle)
                        +StringOptionComponent(moduleTitle)
                        +TypeStringComponent("team")
                    }
                    "test" -> {
                        +DescriptionComponent(item.levelName)
                        +StringOptionComponent(stringProvider.getTestTitle())
                        +TypeStringComponent("tests")
                    }
                    "event" -> {
                        // The timestamp and date text are added only for a positive startDate.
                        // Otherwise the event row has no description.
                        if (item.startDate > 0) {
                            +TimestampComponent(item.startDate)
                            +DescriptionComponent(
                                stringProvider.getDateAndHourString(item.startDate)
                            )
                        }
                        val moduleTitle = moduleDescriptionProvider.getModuleDescription(
                            "events"
                        )?.title ?: ""
                        +StringOptionComponent(moduleTitle)
                        +TypeStringComponent("events")
                    }
                    "discover" -> {
                        val moduleTitle = moduleDescriptionProvider.getModuleDescription(
                            "discovers"
                        )?.title ?: ""
                        +DescriptionComponent(moduleTitle)
                        +StringOptionComponent(moduleTitle)
                        +TypeStringComponent("discover")
                    }
                    "interview" -> {
                        +DescriptionComponent(item.levelName)
                        +StringOptionComponent(stringProvider.getInterviewTitle())
                        +TypeStringComponent("interviews")
                    }
                    "shop_product" -> {
                        +DescriptionComponent(
                            stringProvider.getPointNumberText(item.price.toInt())
                        )
                        val moduleTitle = moduleDescriptionProvider.getModuleDescription(
                            "shop"
                        )?.title ?: ""
                        +StringOptionComponent(moduleTitle)
                        +TypeStringComponent("gift")
                    }
                    "info_category" -> {
                        val moduleTitle = moduleDescriptionProvider.getModuleDescription(
                            "infos"
                        )?.title ?: ""
                        // An empty category name falls back to the infos module title, which is
                        // used both as description and as info.
                        val description = item.categoryName.takeIf { it.isNotEmpty() } ?: moduleTitle
                        +DescriptionComponent(description)
                        +InfoComponent(description)
                        +StringOptionComponent(moduleTitle)
                        +TypeStringComponent("info")
                    }
                    "competency_test" -> {
                        // Unlike the other branches, a missing module description falls back to
                        // the literal "competencies" rather than an empty string.
                        val moduleTitle = moduleDescriptionProvider.getModuleDescription(
                            "competencies"
                        )?.title ?: "competencies"
                        +DescriptionComponent(moduleTitle)
                        +StringOptionComponent(moduleTitle)
                        +TypeStringComponent("competency")
                    }
                    else -> {}
                }
            }

            // Every favorite yields a row, even one whose type matched no branch.
            listItems.add(model)
        }

        with(componentData) {
            +ListComponent(listItems)
        }

        return componentData
    }

    /**
     * Maps an entity type to the module key that ModuleDescriptionProvider expects. test,
     * interview and competency_test all share "evaluations", while unknown types are passed
     * through unchanged.
     */
    private fun getModuleDescriptionByContentType(
        favoriteType: String,
    ): ModuleInfo? {
        val moduleId = when (favoriteType) {
            "learning_program" -> "learning_programs"
            "learning_track" -> "learning_programs"
            "info" -> "infos"
            "task" -> "tasks"
            "team" -> "team"
            "test" -> "evaluations"
            "event" -> "events"
            "discover" -> "discovers"
            "interview" -> "evaluations"
            "shop_product" -> "shop"
            "info_category" -> "infos"
            "competency_test" -> "evaluations"
            else -> favoriteType
        }
        // Returns null when no description exists for the key, and a null title becomes an empty
        // string.
        return moduleDescriptionProvider.getModuleDescription(moduleId)?.let {
            ModuleInfo(
                id = it.id,
                title = it.title.orEmpty()
            )
        }
    }

    /**
     * This is the inverse of the TypeStringComponent values set in convertData. For example,
     * "gift" maps to "shop_product" and "info" maps to "info_category". Anything else is returned
     * unchanged.
     */
    private fun getFavoriteByContentType(contentType: String): String =
        when (contentType) {
            "learning_programs" -> "learning_program"
            "trajectory" -> "learning_track"
            "info_material" -> "info"
            "task" -> "task"
            "team" -> "team"
            "tests" -> "test"
            "events" -> "event"
            "discover" -> "discover"
            "interviews" -> "interview"
            "gift" -> "shop_product"
            "info" -> "info_category"
            "competency" -> "competency_test"
            else -> contentType
        }

    /**
     * Maps an entity type to the content-type key used by contentIconProvider for the row's
     * image-error icon. Types not listed here, shop_product among them, map to an empty string.
     */
    private fun getIconWide(sourceType: String): Int {
        val type: String = when (sourceType) {
            "learning_program" -> "learning_programs"
            "learning_track" -> "trajectory"
            "info" -> "info_material"
            "task" -> "task"
            "team" -> "team"
            "test" -> "tests"
            "event" -> "events"
            "discover" -> "discover"
            "interview" -> "interviews"
            "info_category" -> "info"
            "competency_test" -> "competency"
            else -> ""
        }
        return contentIconProvider.getIconWide(type)
    }


    /**
     * Expects a tree shaped like getFavorites' result. If the top-level ListComponent is missing,
     * or its items are null, the result is an empty list.
     */
    fun getFilters(component: ComponentData): List<FilterItem> {
        val listComponent = component.data[ListComponent::class.java] as? ListComponent ?: return emptyList()
        return listComponent.items?.mapNotNull {
            val typeComp = it.data[TypeStringComponent::class.java] as? TypeStringComponent
            val type = typeComp?.type
            // Rows without a type component or type value produce no filter entry.
            if (typeComp == null || type == null) return@mapNotNull null
            val moduleComp = it.data[ModuleComponent::class.java] as? ModuleComponent
            val moduleId = moduleComp?.moduleId
            // One entry is made per row. The list then passes through a set before filterProvider
            // turns it into FilterItems.
            FilterContentByModuleId(type, moduleId)
        }?.toSet()?.toList()?.let { filterProvider.getFilters(it) } ?: emptyList()
    }

    /**
     * Holds the module id and title for a row's module chip, taken either from the favorite itself
     * or from ModuleDescriptionProvider.
     */
    class ModuleInfo(
        val id: Int,
        val title: String,
    )

}
