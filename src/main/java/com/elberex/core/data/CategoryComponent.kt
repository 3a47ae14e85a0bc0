package com.elberex.core.data

/** The category of an item (for input fields: "email", "code", "phone"...). */
class CategoryComponent(val category: String?) : Component
