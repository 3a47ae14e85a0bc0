/*
 * Carries data between the steps of one evaluations sync: receiveData fills it and saveData reads
 * it, with null levels meaning nothing was received.
 */
package com.elberex.attestation.sync

import com.elberex.attestation.data.dto.statistic.StatisticItemDTO
import com.elberex.core.data.api.InterviewLevelDTO
import com.elberex.core.data.attestation.AttestationItemDTO
import com.elberex.core.data.attestation.LevelDTO

/**
 * What one evaluations sync has learnt so far: whether the device's records of tests (or
 * interviews) were sent, the server's tests and interviews (id to the time each changed last),
 * its levels, and its interviews and records to store.
 */
class SyncState(
    var isTestsSent: Boolean,
    var isInterviewsSent: Boolean,
    var tests: Map<Int, Long>,
    var interviews: Map<Int, Long>,
    var levels: List<LevelDTO>?,
    var interviewLevels: List<InterviewLevelDTO>?
) {
    /**
     * The full interview items, kept next to the id map so saveData stores them without fetching
     * each one again.
     */
    var interviewItems: List<AttestationItemDTO> = emptyList()
    var testsStatistic: List<StatisticItemDTO> = emptyList()
    var interviewsStatistic: List<StatisticItemDTO> = emptyList()
}
