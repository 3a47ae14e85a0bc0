package com.elberex.core.data

/** The title. */
class TitleComponent(val title: String?) : Component
