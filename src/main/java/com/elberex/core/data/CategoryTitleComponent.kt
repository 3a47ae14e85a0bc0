package com.elberex.core.data

/** The title of the category the item belongs to. */
class CategoryTitleComponent(val title: String?) : Component
