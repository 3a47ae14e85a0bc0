package com.elberex.profile.screens.profile

import com.elberex.core.data.Component

/** When a learning item was put in focus, in milliseconds as text (empty: never). */
class IsFocusedDateComponent(val focusedDateMillis: String?) : Component
