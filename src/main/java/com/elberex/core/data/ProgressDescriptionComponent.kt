package com.elberex.core.data

/** A text that stands for the progress (a download state...). */
class ProgressDescriptionComponent(val description: String?) : Component
