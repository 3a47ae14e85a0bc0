package com.elberex.core.data

import com.elberex.commonresources.data.api.Image
import com.elberex.core.view.image.ErrorDesc

/** The picture of a question; [round] shows it in a circle. */
class QuestionImageComponent(val image: Image, val round: Boolean, val errorDesc: ErrorDesc) : Component
