package com.elberex.profile.screens.profile

import com.elberex.core.data.Component

/** A learning item's deadline, in milliseconds as text (empty: none). */
class DeadlineDateComponent(val deadlineDate: String?) : Component
