/*
 * Maps a competency test both from the server's JSON (Gson names) and to the "competencies" table
 * (ORMLite columns), with the id as primary key. isNew keeps the server's integer, and the
 * settings take one Java-serialized column, so CompetenciesTestSettings must stay Serializable.
 */
package com.elberex.attestation.data.db.competencies

import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * A competency test (taken on the company's web platform, at [url]), as the server sends it and
 * as it is kept on the device: how many times it may be taken and its own settings.
 */
@DatabaseTable(tableName = "competencies")
class Competency {
    @SerializedName("id") @DatabaseField(id = true, columnName = "id") var id: Int = 0
    @SerializedName("name") @DatabaseField(columnName = "name") var name: String = ""
    @SerializedName("turns_count") @DatabaseField(columnName = "turns_count") var turnsCount: Int = 0
    @SerializedName("url") @DatabaseField(columnName = "url") var url: String? = null
    @SerializedName("updated_at") @DatabaseField(columnName = "updated_at") var updatedAt: Long = 0
    @SerializedName("is_new") @DatabaseField(columnName = "is_new") var isNew: Int = 0
    /**
     * Null when the server sends no settings for the test.
     */
    @SerializedName("settings") @DatabaseField(columnName = "settings", dataType = DataType.SERIALIZABLE)
    var testSettings: CompetenciesTestSettings? = null
}
