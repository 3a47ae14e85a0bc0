package com.elberex.myteam.data.models

/** A material of [module] assigned to the team: [users] have it, [completed] completed it, [checking] answers wait. */
data class MaterialItemModel(
    val id: Int,
    val module: MaterialModuleModel,
    val contentType: String,
    val name: String,
    val users: Int,
    val completed: Int,
    val checking: Int
)
