package com.elberex.core.data

/** Marks an item the user has commented on. */
object IsCommentedComponent : Component
