/*
 * Pairs each card kind with its content-type text.
 */
package com.elberex.core.data

/** The kind of material a [MaterialDataDs] card shows; it picks the card's stub icon. */
enum class MaterialDataTypeDs(val contentType: String) {
    TESTS("tests")
}
