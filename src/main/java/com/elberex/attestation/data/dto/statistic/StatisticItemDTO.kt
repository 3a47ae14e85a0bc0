package com.elberex.attestation.data.dto.statistic

import com.elberex.attestation.data.db.test_statistic.TestUserResult
import com.elberex.core.data.certificates.CertificateMaterialDto
import com.google.gson.annotations.SerializedName

/**
 * The user's record of a test or an interview as the server sends and takes it (see
 * TestStatistic); [certificate] is the certificate the user got for passing.
 */
class StatisticItemDTO(
    @SerializedName("id") val id: Int?,
    @SerializedName("current_turn") val currentTurn: Int = 0,
    @SerializedName("user_scores") val userScores: Int = 0,
    @SerializedName("last_user_scores") val lastUserScores: Int = 0,
    @SerializedName("completed") val completed: Int = 0,
    @SerializedName("start_time") val startTime: Long = 0,
    @SerializedName("complete_date") val completeDate: Long = 0,
    @SerializedName("is_checking") val isChecking: Int = 0,
    @SerializedName("timestamp") val timestamp: Long = 0,
    @SerializedName("user_results") val userResults: List<TestUserResult>? = null,
    @SerializedName("last_user_results") val lastUserResults: List<TestUserResult>? = null,
    @SerializedName("certificate") val certificate: CertificateMaterialDto? = null
)
