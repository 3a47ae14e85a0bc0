package com.elberex.learningprograms.screens.more

import com.elberex.core.data.ComponentData
import com.elberex.core.providers.filter.FilterController
import com.elberex.screens.ScreenArguments

/** The programs of category [categoryId]; [filterController] holds the rows the screen lists. */
class LearningProgramMoreScreenArguments(
    val categoryId: Int,
    val filterController: FilterController<ComponentData>,
) : ScreenArguments
