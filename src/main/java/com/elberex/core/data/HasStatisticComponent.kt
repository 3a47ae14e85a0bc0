package com.elberex.core.data

/** Marks an item with statistics to send (the drawer's sync row shows it as pending). */
object HasStatisticComponent : Component
