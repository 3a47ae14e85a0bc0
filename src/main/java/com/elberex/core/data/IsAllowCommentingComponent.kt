package com.elberex.core.data

/** Marks an item the user may comment on. */
object IsAllowCommentingComponent : Component
