package com.elberex.core.data

/** Marks a row of a dialog. */
object IsDialogComponent : Component
