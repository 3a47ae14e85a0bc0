package com.elberex.core.data

/** The position of the row in its list when it was clicked. */
class AdapterPositionComponent(val position: Int) : Component
