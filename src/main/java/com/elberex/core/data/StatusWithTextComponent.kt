package com.elberex.core.data

import com.elberex.commonresources.data.StatusMaterial

/** The material's [status], the state of its deadline and the deadline [text]. */
class StatusWithTextComponent(
    val status: StatusMaterial,
    val deadlineStatus: StatusMaterial,
    val text: CharSequence?
) : Component
