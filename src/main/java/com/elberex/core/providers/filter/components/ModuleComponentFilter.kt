/*
 * Filters component data by module and content type, and builds the module options offered in a
 * filter group. createOptions groups items by their resolved module configuration, or looks up
 * configured modules when contentTypes is given. It makes one option per module, or one per
 * content type for modules whose type is in splitByContentType, and sorts them with
 * FilterItemComparator. apply later receives the chosen options and keeps the items whose
 * ModuleComponent id and TypeStringComponent type match one of them. The group's predicate rejects
 * some options depending on selected RequiredComponentFilter and DeadlineStatusComponentFilter
 * options.
 */
package com.elberex.core.providers.filter.components

import com.elberex.core.data.ComponentData
import com.elberex.core.data.ContentTypeConverter
import com.elberex.core.data.ModuleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.lazyInject
import com.elberex.core.providers.filter.Filter
import com.elberex.core.providers.filter.FilterGroup
import com.elberex.core.providers.filter.FilterOption
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.configuration.ConfigurationModule
import com.elberex.core.utils.CoreStringProvider

class ModuleComponentFilter(private val contentTypes: List<String>? = null) : Filter<ComponentData> {

    private val configurationManager: ConfigurationManager by lazyInject()
    private val stringProvider: CoreStringProvider by lazyInject()
    private val moduleDescriptionProvider: ModuleDescriptionProvider by lazyInject()
    private val contentTypeConverter: ContentTypeConverter by lazyInject()

    class ModuleOption(
        title: String,
        val moduleId: Int,
        val contentTypes: List<String>,
        val order: Int
    ) : FilterOption(title) {

        constructor(
            title: String,
            moduleId: Int,
            contentType: String
        ) : this(title, moduleId, listOf(contentType), 0)

        // Equality ignores title and order, so options for the same module and content types
        // collapse into one when createOptions builds its Set. hashCode uses the same two fields
        // to stay consistent with equals.
        override fun equals(other: Any?): Boolean {
            return if (other is ModuleOption) {
                moduleId == other.moduleId && contentTypes == other.contentTypes
            } else {
                false
            }
        }

        override fun hashCode(): Int = moduleId * 31 + contentTypes.hashCode()
    }

    // Modules of these types get a separate option for each of their content types
    private val splitByContentType = listOf("evaluations")

    override fun apply(
        items: List<ComponentData>,
        arguments: List<FilterOption>
    ): List<ComponentData> {
        // With no ModuleOption among the arguments, no module filter is active, so the items come
        // back unchanged.
        return arguments.filterIsInstance<ModuleOption>().let {
            if (it.isEmpty()) {
                items
            } else {
                val sortedItems = ArrayList<com.elberex.core.data.ComponentData>()
                // Matches are appended option by option, so the result is grouped in argument
                // order rather than original item order. An item matching more than one option is
                // added once per option.
                it.forEach { option ->
                    sortedItems.addAll(
                        items.filter { item ->
                            val componentId =
                                (item.data[ModuleComponent::class.java] as? ModuleComponent)?.moduleId
                            val typeStringComponent =
                                item.data[TypeStringComponent::class.java] as? TypeStringComponent
                            // An item missing either component yields null on that side, which
                            // never matches, so it is dropped.
                            componentId == option.moduleId && option.contentTypes.contains(
                                typeStringComponent?.type
                            )
                        }
                    )
                }

                sortedItems
            }
        }
    }

    override fun createOptions(items: List<ComponentData>): FilterGroup? {
        val map = if (contentTypes.isNullOrEmpty()) {
            items.groupBy(
                keySelector = {
                    val moduleId =
                        (it.data[ModuleComponent::class.java] as? ModuleComponent)?.moduleId
                    val typeString =
                        (it.data[TypeStringComponent::class.java] as? TypeStringComponent)?.type
                    moduleId?.let { id ->
                        configurationManager.getModuleConfiguration(id)
                    } ?: typeString?.let { type ->
                        contentTypeConverter.toModuleType(type)?.let { moduleType ->
                            configurationManager.getSupportModuleConfiguration(moduleType)
                        }
                    }
                },
                valueTransform = {
                    (it.data[TypeStringComponent::class.java] as? TypeStringComponent)?.type
                }
            ).mapValues { (_, types) -> types.filterNotNull() }
        } else {
            // With explicit contentTypes, the items are not consulted. Each requested type is
            // mapped to configured modules.
            val modules = contentTypes.flatMap { contentType ->
                configurationManager.getModuleConfigurationForType(
                    contentTypeConverter.toModuleType(contentType) ?: ""
                )
            }
            // A module found for several requested types becomes a single map key. It keeps only
            // those of its content types that were requested.
            modules.associateWith { module ->
                contentTypeConverter.toContentTypes(module.type)
                    .filter { type -> contentTypes.contains(type) }
            }
        }
        val options: Set<ModuleOption> = map.flatMap { (item, types) ->
            when {
                item == null -> {
                    emptyList()
                }
                // For example, a module of type "evaluations" with types ["tests", "interviews"]
                // yields two options, each holding one content type and titled by
                // getContentTypeTitle.
                splitByContentType.contains(item.type) -> {
                    types.map { contentType ->
                        ModuleOption(
                            title = getContentTypeTitle(contentType, item) ?: "",
                            moduleId = item.id,
                            contentTypes = listOf(contentType),
                            order = item.order ?: 0
                        )
                    }
                }
                else -> {
                    // The title falls back from a non-empty configured title to the module
                    // description title, then to an empty string.
                    val itemName = item.title?.takeIf { it.isNotEmpty() }
                        ?: (moduleDescriptionProvider.getModuleDescription(item.id))?.title
                        ?: ""
                    listOf(
                        ModuleOption(
                            title = itemName,
                            moduleId = item.id,
                            contentTypes = types,
                            order = item.order ?: 0
                        )
                    )
                }
            }
        }
            .toSet()

        // The lambda checks each option against the currently selected filters, and returns false
        // for options that conflict with that selection. Options that are not ModuleOption always
        // pass.
        return FilterGroup(
            title = stringProvider.getFilterModulesString(),
            options = options.sortedWith(filterComparator)
        ) { o, filters ->
            if (o is ModuleOption) {
                val containsRequired = filters.any { it is RequiredComponentFilter.RequiredOption }

                // This is true when no deadline status option is selected, or when any selected
                // one has type 0.
                val showOptionalProgram =
                    filters.filterIsInstance<DeadlineStatusComponentFilter.DeadlineStatusOption>()
                        .let { options ->
                            options.isEmpty() || options.any { it.type == 0 }
                        }

                when {
                    // For example, with a RequiredOption selected, an option whose content types
                    // include "tests" returns false.
                    containsRequired && o.contentTypes.any { it in disabledByRequiredOnlyFilter } -> {
                        false
                    }
                    !showOptionalProgram && o.contentTypes.any { it in disabledByDeadlineFilter } -> {
                        false
                    }
                    else -> {
                        true
                    }
                }
            } else {
                true
            }
        }
    }

    private val disabledByRequiredOnlyFilter = arrayOf("tests", "interviews")

    private val disabledByDeadlineFilter = arrayOf(
        "tests",
        "interviews",
        "events"
    )

    private val filterComparator = FilterItemComparator()

    private fun getContentTypeTitle(
        contentType: String,
        configurationBean: ConfigurationModule
    ): String? {
        return when (contentType) {
            "test", "tests" -> {
                stringProvider.getTestsFilterTitle()
            }
            "interview", "interviews" -> {
                stringProvider.getSurveysFilterTitle()
            }
            else -> {
                configurationBean.title?.takeIf { it.isNotEmpty() }
                    ?: moduleDescriptionProvider.getModuleDescription(configurationBean.id)?.title
            }
        }
    }

    /**
     * Two options whose first content types both appear in attestationOrder are ordered by
     * position there. For example, ["tests"] sorts before ["interviews"] because index 0 is below
     * index 1. Otherwise the comparison falls back to the order field.
     */
    class FilterItemComparator : Comparator<ModuleOption> {

        private val attestationOrder = arrayOf(
            "tests",
            "interviews",
            "competency"
        )

        override fun compare(o1: ModuleOption, o2: ModuleOption): Int {
            compareCustom(attestationOrder, o1.contentTypes, o2.contentTypes)?.let {
                return it
            }

            return o1.order.compareTo(o2.order)
        }

        private fun compareCustom(
            array: Array<String>,
            first: List<String>,
            second: List<String>
        ): Int? {
            // Only the first content type counts. An empty list gives null, which is never
            // contained, so the comparison falls back to order.
            val attestation1 = first.firstOrNull()
            val attestation2 = second.firstOrNull()

            return if (array.contains(attestation1) && array.contains(attestation2)) {
                array.indexOf(attestation1)
                    .compareTo(array.indexOf(attestation2))
            } else {
                null
            }
        }
    }
}
