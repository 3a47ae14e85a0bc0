package com.elberex.core.view

/** The side that the items of a flow row keep to. */
enum class Alignment { LEFT, RIGHT }
