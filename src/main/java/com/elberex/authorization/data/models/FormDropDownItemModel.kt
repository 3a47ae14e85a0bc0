package com.elberex.authorization.data.models

/** One answer a drop-down question of the registration form offers; [isSelected] when picked. */
class FormDropDownItemModel(val id: Int, val title: String, var isSelected: Boolean = false)
