package com.elberex.learningprograms.data.db.tables

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

/** Where the user stopped video material [id], in whole seconds. */
@DatabaseTable(tableName = "program_material_video_settings")
class ProgramMaterialVideoSettings(
    @DatabaseField(id = true, columnName = "id") var id: Int = 0,
    @DatabaseField(columnName = "last_watch_time") var lastWatchTime: Long = 0L,
) : Serializable
