package com.elberex.core.view.adapters.rows

import com.elberex.core.data.components.OnComponentClickListener

/** Told when a row of a [RowAdapter] that is not a tag is tapped. */
interface RowClickListener : OnComponentClickListener
