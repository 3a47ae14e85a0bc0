package com.elberex.core.data

/** Marks an item that carries a comment. */
object HasCommentComponent : Component
