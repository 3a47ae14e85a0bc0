package com.elberex.core.data

/** The place of the item among its siblings. */
class OrderComponent(val order: Int) : Component
