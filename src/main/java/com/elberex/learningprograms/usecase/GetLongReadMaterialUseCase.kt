/*
 * Reads a longread material and its pages from the module's database and turns them into page
 * models for display. Each page gets its read share from the material's stored statistic. The
 * companion's pagePercents parses that statistic's data, and UpdateLongReadPageStatisticUseCase
 * uses it too before merging new progress. So both use cases share one format: a JSON object of
 * page uuid to an integer percent.
 */
package com.elberex.learningprograms.usecase

import com.elberex.common_api.data.model.FileModel
import com.elberex.core.data.user.UserStorage
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.data.model.LongReadPageModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import javax.inject.Inject

/**
 * A longread material from the module's database: its pages in order, each with how far the user
 * read it (kept in the material's statistic data as percents by page), and whether the user may
 * open pages before reading the ones ahead of them.
 */
class GetLongReadMaterialUseCase @Inject constructor(
    private val provider: LearningProgramsCompoundProvider,
    private val userStorage: UserStorage,
) {
    class Arguments(val materialId: Int)

    class Result(val title: String, val longReadPages: List<LongReadPageModel>, val allowSkipMaterials: Boolean)

    /**
     * Throws when no material has this id. A material with no statistic shows every page at
     * progress 0.
     */
    fun execute(arguments: Arguments): Result {
        val material = provider.getMaterialByIds(arguments.materialId).firstOrNull()
            ?: throw IllegalStateException("No longread ${arguments.materialId}")
        val percents = pagePercents(material.statistic?.data)
        val pages = provider.getLongreadPages(material.id)
        /**
         * order is the page's index in the provider's list, and any type other than "markdown" is
         * shown as Html. A page stored at 45 percent gets progress 0.45, and a page missing from
         * the data gets 0. nextPage is the following page's title, or null for the last page.
         */
        return Result(
            title = material.name,
            longReadPages = pages.mapIndexed { index, page ->
                LongReadPageModel(
                    uuid = page.id,
                    title = page.title,
                    order = index,
                    type = if (page.type == "markdown") LongReadPageModel.Type.Markdown else LongReadPageModel.Type.Html,
                    file = FileModel(page.file?.url.orEmpty(), page.file?.size ?: 0),
                    images = page.images.map { FileModel(it.url.orEmpty(), it.size) },
                    progress = (percents[page.id] ?: 0) / 100f,
                    nextPage = pages.getOrNull(index + 1)?.title,
                )
            },
            allowSkipMaterials = userStorage.user.isAllowSkipMaterials,
        )
    }

    companion object {
        /** The percents read by page uuid kept in a longread statistic's [data] (a JSON object). */
        fun pagePercents(data: String?): Map<String, Int> =
            data?.takeIf { it.startsWith("{") }?.let {
                // Data that isn't a JSON object, that fails to parse, or that has a value Gson
                // can't read as Int yields an empty map rather than an error.
                runCatching { Gson().fromJson<Map<String, Int>>(it, object : TypeToken<Map<String, Int>>() {}.type) }.getOrNull()
            }.orEmpty()
    }
}
