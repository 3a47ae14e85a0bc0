package com.elberex.core.data.db

/**
 * Turns one row of a table's previous version into a row object of its current version, when a
 * database is upgraded (see [DatabaseMigration]).
 */
interface TableMigration {
    /**
     * [row] maps each column of the old row to its value as text (null for NULL; a blob as UTF-8
     * text). Returns the row object to store, or null to drop the row.
     */
    fun update(oldVersion: Int, newVersion: Int, row: Map<String, String?>): Any?
}
