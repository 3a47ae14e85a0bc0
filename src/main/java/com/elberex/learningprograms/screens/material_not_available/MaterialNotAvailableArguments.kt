package com.elberex.learningprograms.screens.material_not_available

import com.elberex.core.screens.ResultListener
import com.elberex.screens.ScreenArguments

/**
 * Why material (or program) [id] can't be opened: tapped as a material ([fromMaterial]) or about
 * to be downloaded; [downloadMaterialsCallback] is told when the user downloads the materials
 * this version can open.
 */
class MaterialNotAvailableArguments(
    val fromMaterial: Boolean,
    val downloadMaterialsCallback: ResultListener<Any?>,
    val id: Int,
) : ScreenArguments
