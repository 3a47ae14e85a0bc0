package com.elberex.core.data

/** A badge (reward) of category [categoryId]: [scores] points, negative for a warning. */
class Badges(
    val id: Int,
    val name: String?,
    val categoryId: Int,
    val scores: Int
)
