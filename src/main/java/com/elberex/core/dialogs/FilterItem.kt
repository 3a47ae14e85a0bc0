package com.elberex.core.dialogs

/** A choice of [FilterDialogBuilder]'s list: its [name] and whether it is [checked]. */
class FilterItem(val name: String, var checked: Boolean)
