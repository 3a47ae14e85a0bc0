package com.elberex.core.screens.filter

import com.elberex.core.providers.filter.FilterController
import com.elberex.screens.ResultScreenArguments

/** The filter screen's result: [filterController] with the options the user applied as its arguments. */
class FilterResultArguments(val filterController: FilterController<*>) : ResultScreenArguments()
