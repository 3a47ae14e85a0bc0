package com.elberex.learningprograms.screens.interactions.mcq

import com.elberex.screens.ScreenArguments

/** Interaction [interactionId] (a choice or drag-and-drop question) of video material [materialId]; [fromMenu] when opened from the interaction list; [onComplete] gets whether the video screen must change. */
class ProgramMaterialInteractionMcqArguments(
    val materialId: Int,
    val interactionId: Int,
    val fromMenu: Boolean,
    val onComplete: (isNeedChangeFragment: Boolean) -> Unit,
) : ScreenArguments
