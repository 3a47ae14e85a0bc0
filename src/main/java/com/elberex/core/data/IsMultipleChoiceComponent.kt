package com.elberex.core.data

/** Marks an option of a group that allows several choices. */
object IsMultipleChoiceComponent : Component
