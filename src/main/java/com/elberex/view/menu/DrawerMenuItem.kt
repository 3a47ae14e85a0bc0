package com.elberex.view.menu

/**
 * A module row of the navigation drawer.
 */
data class DrawerMenuItem(
    val moduleId: Int,
    val id: Int,
    val type: String,
    val title: String,
    val icon: String?,
    val iconResource: Int,
    val newCount: Int,
    val order: Int,
    val link: String?
)
