package com.elberex.core.data

/** The description under the title. */
class DescriptionComponent(val description: String?) : Component
