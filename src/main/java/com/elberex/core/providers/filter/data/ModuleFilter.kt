/*
 * Narrows a list to items whose module id is among the selected module options, and builds the
 * module option group shown in the filter UI. createOptions resolves each module either from the
 * items' own module ids or from the configured content types, then makes one option per module, or
 * one per content type for the types listed in splitByContentType. The options are de-duplicated
 * and sorted by FilterItemComparator. The group's predicate disables options whose content the
 * required or deadline selections would hide.
 */
package com.elberex.core.providers.filter.data

import android.content.Context

import com.elberex.core.R
import com.elberex.core.string
import com.elberex.core.data.ContentTypeConverter
import com.elberex.core.lazyInject
import com.elberex.core.providers.filter.FilterGroup
import com.elberex.core.providers.filter.FilterOption
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.configuration.ConfigurationModule

class ModuleFilter<T>(
        private val context: Context,
        private val splitByContentType: List<String> = listOf("evaluations", "learning_items"),
        private val contentTypes: List<String>? = null
) : com.elberex.core.providers.filter.Filter<T> {

    /**
     * Contract for items this filter can match: apply compares moduleId, and createOptions uses
     * contentType to resolve a module when the id has no configuration.
     */
    interface Filter : UnionFilter {
        val moduleId: Int
        val contentType: String
    }

    class ModuleOption(
            title: String,
            val moduleId: Int,
            val contentTypes: List<String>,
            val order: Int) : FilterOption(title) {

        constructor(title: String, moduleId: Int, contentType: String) : this(
                title,
                moduleId,
                listOf(contentType),
                0)

        /**
         * Equality uses only moduleId and contentTypes, so two options that differ only in title
         * or order are treated as the same option by toSet and by selection matching.
         */
        override fun equals(other: Any?): Boolean {
            return other is ModuleOption
                    && moduleId == other.moduleId
                    && contentTypes == other.contentTypes
        }

        /**
         * Built from the same two fields as equals, so equal options hash alike.
         */
        override fun hashCode(): Int = moduleId * 31 + contentTypes.hashCode()
    }

    private val configurationManager: ConfigurationManager by lazyInject()
    private val moduleDescriptionProvider: ModuleDescriptionProvider by lazyInject()
    private val contentTypeConverter: ContentTypeConverter by lazyInject()
    private val filterComparator = FilterItemComparator()
    /**
     * Options with any of these content types are disabled while the required option is selected.
     */
    private val disabledByRequiredOnlyFilter = arrayOf("tests", "interviews")
    /**
     * Options with any of these content types are disabled while deadline options are selected and
     * none of them has type 0.
     */
    private val disabledByDeadlineFilter = arrayOf("tests", "interviews", "events")

    override fun apply(items: List<T>, arguments: List<FilterOption>): List<T> {
        val selectedIds = arguments.filterIsInstance<ModuleOption>()
                .map { it.moduleId }

        // With no module option selected, every item passes, including items that do not implement
        // Filter.
        if(selectedIds.isEmpty()) {
            return items
        }

        return items.filter { item ->
            item is Filter && selectedIds.contains(item.moduleId)
        }
    }

    override fun createOptions(items: List<T>): FilterGroup {
        val filtered = items.filterIsInstance<Filter>()

        val modulesWithContentTypes: Map<ConfigurationModule?, List<String>>
        lateinit var filterOptions: List<ModuleOption>

        // Without configured content types, modules come from the items themselves; items whose
        // module can't be resolved group under a null key and later yield no option.
        if(contentTypes.isNullOrEmpty()) {
            modulesWithContentTypes = filtered
                    .groupBy { item ->
                        configurationManager.getModuleConfiguration(item.moduleId)
                                ?: contentTypeConverter.toModuleType(item.contentType)?.let { configurationManager.getSupportModuleConfiguration(it) }
                    }
                    .mapValues { it.value.map { v -> v.contentType } }

        }
        else {
            // Each requested content type is mapped to its module type and expanded to every
            // module configured for it; an unknown type is looked up with an empty module type.
            val mods = contentTypes.flatMap { contentType ->
                configurationManager.getModuleConfigurationForType(contentTypeConverter.toModuleType(contentType) ?: "")
            }
            // Each module keeps only those of its own content types that were requested, for
            // example ["tests", "interviews"] narrowed to ["tests"].
            modulesWithContentTypes = mods.associateWith { module -> contentTypeConverter.toContentTypes(module.type) }
                    .mapValues { (_, value) -> value.filter { contentTypes.contains(it) } }
        }

        filterOptions = modulesWithContentTypes
                .flatMap { (module, types) ->
                    when {
                        module == null -> emptyList()
                        // Split modules get one option per content type, titled by
                        // getContentTypeTitle; any repeated type makes equal options that toSet
                        // later merges.
                        splitByContentType.contains(module.type) -> {
                            types.map { contentType ->
                                ModuleOption(
                                        title = getContentTypeTitle(contentType, module) ?: "",
                                        moduleId = module.id,
                                        contentTypes = listOf(contentType),
                                        order = module.order ?: 0
                                )
                            }
                        }
                        else -> {
                            // Other modules get a single option covering all their types, titled
                            // by the module title, then the description title, then an empty
                            // string.
                            listOf(ModuleOption(
                                    title = module.title?.takeIf { title -> title.isNotEmpty() }
                                            ?: moduleDescriptionProvider.getModuleDescription(module.id)?.title
                                            ?: "",
                                    moduleId = module.id,
                                    contentTypes = types,
                                    order = module.order ?: 0
                            ))
                        }
                    }
                }
                .toSet()
                .sortedWith(filterComparator)

        return FilterGroup(
                string(context, R.string.common_filter_modules_text),
                null,
                order = 2,
                options = filterOptions
        ) { option, arguments ->
            if(option !is ModuleOption) return@FilterGroup true

            // Modules whose content would be hidden by the required or deadline filters are disabled
            val hasRequired = arguments.any { it is RequiredFilter.RequiredOption }
            // True when no deadline option is selected or when any selected one has type 0.
            val hasTypeLearningItem = arguments.filterIsInstance<DeadlineFilter.DeadlineStatusOption>()
                    .let { list -> list.isEmpty() || list.any { it.type == 0 } }

            when {
                // Options containing tests or interviews are disabled while the required
                // filter is selected.
                hasRequired && option.contentTypes.any { item -> disabledByRequiredOnlyFilter.contains(item) } -> false
                !hasTypeLearningItem && option.contentTypes.any { item -> disabledByDeadlineFilter.contains(item) } -> false
                else -> true
            }
        }
    }

    /**
     * Four content types have fixed titles; any other uses the module title if it is non-empty,
     * else the description title, which may be null.
     */
    private fun getContentTypeTitle(type: String, configurationBean: ConfigurationModule): String? {
        when(type) {
            "interviews"         -> return string(context, R.string.common_surveys_text)
            "trajectory"         -> return string(context, R.string.common_trajectories_default_text)
            "tests"              -> return string(context, R.string.common_tests_text)
            "learning_programs"  -> return string(context, R.string.common_learning_journeys_text)
        }

        if (!configurationBean.title.isNullOrEmpty()) {
            return configurationBean.title
        }

        return moduleDescriptionProvider.getModuleDescription(configurationBean.id)?.title
    }

    class FilterItemComparator: Comparator<ModuleOption> {

        private val attestationOrder =  arrayOf("tests", "interviews", "competency")

        /**
         * Returns the order of the two lists' first content types within array, or null when
         * either is missing from it, so the caller can fall back.
         */
        private fun compareCustom(array: Array<String>, o1: List<String>, o2: List<String>): Int? {
            val index = array.indexOf(o1.firstOrNull())
            val othIndex = array.indexOf(o2.firstOrNull())

            return if(index != -1 && othIndex != -1) {
                index.compareTo(othIndex)
            }
            else {
                null
            }
        }

        override fun compare(o1: ModuleOption, o2: ModuleOption): Int {
            // For example, tests (index 0) sorts before competency (index 2) whatever the module
            // order; tests against events falls back to module order.
            compareCustom(attestationOrder, o1.contentTypes, o2.contentTypes)?.let { return@compare it }

            return o1.order.compareTo(o2.order)
        }
    }
}
