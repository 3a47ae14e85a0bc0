package com.elberex.core.data

/** The number of comments on an item and how many of them are new. */
class CommentsCountComponent(val count: Int, val newCount: Int) : Component
