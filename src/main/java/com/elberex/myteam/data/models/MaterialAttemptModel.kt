package com.elberex.myteam.data.models

/** An attempt of [userName] at [materialName], with its shown [date]. */
data class MaterialAttemptModel(
    val id: Int,
    val materialId: Int,
    val materialType: String,
    val materialName: String,
    val userId: Int,
    val userName: String,
    val status: String,
    val date: String,
    val isNew: Boolean
)
