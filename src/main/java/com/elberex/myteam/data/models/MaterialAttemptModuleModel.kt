package com.elberex.myteam.data.models

/** A module heading the attempts of it that wait for review; [itemsCount] in all. */
data class MaterialAttemptModuleModel(val module: MaterialModuleModel, val itemsCount: Int)
