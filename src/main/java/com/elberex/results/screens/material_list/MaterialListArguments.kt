package com.elberex.results.screens.material_list

import com.elberex.results.deeplinks.WebUrlConsts
import com.elberex.screens.ScreenArguments

/** The learning results to list: only of [filter]'s type and of module [filterModuleId] when given. */
class MaterialListArguments(
    val filter: WebUrlConsts.Filter = WebUrlConsts.Filter.None,
    val filterModuleId: Int? = null
) : ScreenArguments
