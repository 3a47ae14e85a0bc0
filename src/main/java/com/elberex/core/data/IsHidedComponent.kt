package com.elberex.core.data

/** A one-shot request to hide the field's text (removed once used). */
object IsHidedComponent : Component
