package com.elberex.core.data

/** A secondary line of text (context, category or hint). */
class InfoComponent(val info: String?) : Component
