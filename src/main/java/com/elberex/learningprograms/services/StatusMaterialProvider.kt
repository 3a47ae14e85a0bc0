/*
 * Both overloads delegate to LearningItemStatisticTable.statusOf, so the mapping from status
 * strings to StatusMaterial lives in one place. With no statistic, the second overload passes a
 * null status on to that mapping.
 */
package com.elberex.learningprograms.services

import com.elberex.learningprograms.data.db.tables.LearningProgramMaterialStatistic
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.learningprograms.data.db.tables.LearningItemStatisticTable
import javax.inject.Inject

/** The material status of a learning program's (or material's) server status ("completed", "fail", ...). */
class StatusMaterialProvider @Inject constructor() {
    /**
     * The raw server string goes through unchanged.
     */
    fun getStatusMaterial(status: String): StatusMaterial = LearningItemStatisticTable.statusOf(status)

    /** The status of a material by the user's [statistic] of it (assigned when there is none). */
    fun getStatusMaterial(statistic: LearningProgramMaterialStatistic?): StatusMaterial =
        LearningItemStatisticTable.statusOf(statistic?.status)
}
