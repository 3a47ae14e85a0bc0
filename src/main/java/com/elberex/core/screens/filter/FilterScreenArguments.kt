package com.elberex.core.screens.filter

import com.elberex.core.providers.filter.FilterController
import com.elberex.screens.ScreenArguments

/** Opens the filter screen on [filterController]'s filters, titled [filterTitle] (a default title when null). */
class FilterScreenArguments(
    val filterController: FilterController<*>,
    val filterTitle: String? = null
) : ScreenArguments
