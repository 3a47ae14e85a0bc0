package com.elberex.categories.data.model

/** A content tag; equal by value, so a set of tags collapses repeats. */
data class TagModel(
    val id: Int,
    val name: String,
)
