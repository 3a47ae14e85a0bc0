package com.elberex.categories.data.model

/** A category of a module's content: its id, name and display [order]. */
data class CategoryModel(
    val id: Int,
    val name: String,
    val order: Int,
)
