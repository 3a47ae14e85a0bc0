package com.elberex.info.screens.materials

import com.elberex.screens.ScreenArguments

/** An info category to list ([categoryId]; null for the catalogue's root), or the material [materialId] to show. */
class MaterialsArguments(val categoryId: Int? = null, val materialId: Int = 0) : ScreenArguments
