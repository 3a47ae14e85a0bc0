/*
 * Merges newly reported page percents into a longread's stored statistic and stores the result
 * through addMaterialStatistic as a statistic of type "longread". It reads the existing data
 * through GetLongReadMaterialUseCase.pagePercents, so the JSON it writes with Gson is the format
 * that use case parses back.
 */
package com.elberex.learningprograms.usecase

import com.elberex.core.SystemExt
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.data.db.tables.ProgramMaterialOfflineStatistic
import com.google.gson.Gson
import javax.inject.Inject

/**
 * Stores how far the user read a longread's pages and the time spent on it as the material's
 * statistic made on the device (sent with the program's next load): the pages' percents in its
 * data, their mean as its percent, "completed" once every page is read.
 */
class UpdateLongReadPageStatisticUseCase @Inject constructor(private val provider: LearningProgramsCompoundProvider) {
    class Arguments(val materialId: Int, val spentTime: Int, val percentsByUuid: MutableMap<String, Int>)

    fun execute(arguments: Arguments) {
        /**
         * A material that isn't stored is ignored without error.
         */
        val material = provider.getMaterialByIds(arguments.materialId).firstOrNull() ?: return
        val pages = provider.getLongreadPages(material.id)
        val stored = material.statistic
        val percents = GetLongReadMaterialUseCase.pagePercents(stored?.data).toMutableMap()
        /**
         * A page keeps its highest percent, so progress never falls. Stored {a: 80} with new {a:
         * 50, b: 100} becomes {a: 80, b: 100}.
         */
        arguments.percentsByUuid.forEach { (uuid, percent) -> percents[uuid] = maxOf(percent, percents[uuid] ?: 0) }
        /**
         * Integer mean over the material's current pages only; uuids kept in the data but no
         * longer among the pages don't count. With pages a and b above, (80 + 100) / 2 = 90, so
         * the status stays in_progress with 0 points.
         */
        val percent = if (pages.isEmpty()) 0 else pages.sumOf { percents[it.id] ?: 0 } / pages.size
        provider.addMaterialStatistic(ProgramMaterialOfflineStatistic().apply {
            id = material.id
            type = "longread"
            status = if (percent >= 100) "completed" else "in_progress"
            this.percent = percent
            points = if (percent >= 100) material.maxPoints else 0
            // The first start time is kept once set, while the duration adds this visit's spent
            // time to the stored total.
            startTime = stored?.startTime?.takeIf { it > 0 } ?: SystemExt.currentTimeSeconds()
            endTime = SystemExt.currentTimeSeconds()
            duration = (stored?.duration ?: 0) + arguments.spentTime
            data = Gson().toJson(percents)
        })
    }
}
