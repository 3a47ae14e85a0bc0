package com.elberex.core.data

/** A date already formatted for display. */
class StringDateComponent(val date: String?) : Component
