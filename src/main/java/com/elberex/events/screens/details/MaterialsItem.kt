/*
 * Holds the materials section of the details list; each kind of material implements the nested
 * marker interface.
 */
package com.elberex.events.screens.details

/** The materials section: a group of items per kind of material. */
class MaterialsItem(val items: List<MaterialItem>) {
    companion object {
        /** A kind of material of the section. */
        interface MaterialItem
    }
}
