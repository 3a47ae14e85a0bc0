package com.elberex.learningprograms.screens.description

import com.elberex.core.data.ComponentData
import com.elberex.screens.ScreenArguments

/** The full description of program [programId] with its [header], progress and rating rows as its page shows them. */
class DescriptionDetailsArguments(
    val programId: Int,
    val header: ComponentData?,
    val programProgressComponent: ComponentData?,
    val ratingComponent: ComponentData?,
    val isPassedProgram: Boolean,
    val isFeedbackAvailable: Boolean,
) : ScreenArguments
