/*
 * Counts the members and attempts of one material in one status; status reads regularName, so the
 * two always agree.
 */
package com.elberex.myteam.data.models

/** A status ([status]: "checking", "rejected", "failed", "completed", "not_started") of a material with its members and attempts. */
data class MaterialStatusModel(
    val materialId: Int,
    val materialType: String,
    val originStatus: String,
    val usersCount: Int,
    val attemptsCount: Int,
    val regularName: String
) {
    val status: String get() = regularName
}
