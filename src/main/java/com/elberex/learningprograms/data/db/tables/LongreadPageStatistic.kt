/*
 * Stores one row per longread page, keyed by the page's string id, with the id of its longread;
 * LongreadPageOfflineStatistic uses the same columns in a separate table.
 */
package com.elberex.learningprograms.data.db.tables

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

/** How far the user read a longread page (percent) and how long. */
@DatabaseTable(tableName = "longread_page_statistics")
class LongreadPageStatistic : Serializable {
    @DatabaseField(id = true, columnName = "id")
    var id: String = ""
    @DatabaseField(columnName = "longread_id")
    var longreadId: Int = 0
    @DatabaseField(columnName = "percent")
    var percent: Int = 0
    @DatabaseField(columnName = "duration")
    var duration: Long = 0L
}
