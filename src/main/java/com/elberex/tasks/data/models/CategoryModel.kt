package com.elberex.tasks.data.models

/** A task category; rows of the task lists are grouped under it. */
data class CategoryModel(val id: Int, val name: String, val order: Int)
