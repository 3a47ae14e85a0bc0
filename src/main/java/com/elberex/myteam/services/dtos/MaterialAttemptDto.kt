package com.elberex.myteam.services.dtos

/** An attempt of a team member at a material: [createdAt] in seconds, [isNew] 1 while the manager has not opened it. */
class MaterialAttemptDto(
    val id: Int,
    val moduleId: Int,
    val materialId: Int,
    val materialType: String,
    val materialName: String,
    val userId: Int,
    val userName: String,
    val status: String,
    val createdAt: Long,
    val isNew: Int
)
