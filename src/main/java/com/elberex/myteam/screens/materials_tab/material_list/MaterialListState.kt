/*
 * States of a team material list, published by MaterialListViewModel on its materialListFlow.
 */
package com.elberex.myteam.screens.materials_tab.material_list

import com.elberex.myteam.data.models.MaterialItemModel

/** What a team material list shows. */
sealed class MaterialListState {
    /** A page is loading; [isRefresh] when the list starts over. */
    class Loading(val isRefresh: Boolean) : MaterialListState()

    /** The [items] loaded so far; [hasFilterItems] when the list has materials to filter; [isAvailable] when the module's list could be read. */
    class Success(val items: List<MaterialItemModel>, val hasFilterItems: Boolean, val isAvailable: Boolean = true) : MaterialListState()

    /**
     * Loading a page failed with [error]; the items loaded before it are not carried in this
     * state.
     */
    class Error(val error: Throwable) : MaterialListState()
}
