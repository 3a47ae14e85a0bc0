package com.elberex.core.data

/** A category of badges. */
class Category(val id: Int, val name: String?)
