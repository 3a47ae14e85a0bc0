package com.elberex.core.data

import com.elberex.core.view.SectorItem

/** The sectors of a row's arc diagram: each [SectorItem] a count in a colour, out of [maxCount]. */
class ArcSectorComponent(val maxCount: Int, val sectors: List<SectorItem>) : Component
