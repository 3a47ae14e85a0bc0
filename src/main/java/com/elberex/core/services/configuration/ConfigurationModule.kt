/*
 * Stores one configurable app module as an ORMLite table row and builds it from a
 * ConfigurationModuleDto. The secondary constructor starts from the defaults and translates the
 * server's type name to a local one. It keeps those defaults where the DTO leaves title,
 * availability or order null, and copies settings, link and icon source as given. defaultSettings
 * is kept as a serialized map column.
 */
package com.elberex.core.services.configuration

import com.elberex.core.services.configuration.data.ConfigurationModuleDto
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import java.io.Serializable

/**
 * Every constructor parameter has a default, so Kotlin emits the no-argument constructor that
 * ORMLite needs to create rows.
 */
@DatabaseTable
class ConfigurationModule(
    @DatabaseField(id = true)
    var id: Int = 0,
    @DatabaseField(columnName = COLUMN_TYPE)
    var type: String = "",
    @DatabaseField
    var title: String? = "",
    @DatabaseField
    var isAvailable: Boolean = false,
    @DatabaseField
    var order: Int? = 0,
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var defaultSettings: HashMap<String, Any>? = null,
    @DatabaseField
    var icon: String? = null,
    @DatabaseField
    var link: String? = null
) : Serializable {

    constructor(dto: ConfigurationModuleDto) : this() {
        this.id = dto.id
        // Only company_links and learning_materials are renamed, to links and learning_items; the
        // other listed names map to themselves, and an unlisted type keeps the empty default.
        this.type = when (dto.type) {
            "company_links" -> "links"
            "achievements" -> "achievements"
            "learning_materials" -> "learning_items"
            "materials" -> "materials"
            "competencies" -> "competencies"
            "discovers" -> "discovers"
            "learning_programs" -> "learning_programs"
            "shop" -> "shop"
            "evaluations" -> "evaluations"
            "tasks" -> "tasks"
            "team" -> "team"
            "events" -> "events"
            "infos" -> "infos"
            "messages" -> "messages"
            "kpi" -> "kpi"
            "results" -> "results"
            "certificates" -> "certificates"
            "dashboard" -> "dashboard"
            "registration" -> "registration"
            else -> this.type
        }

        // Null DTO values keep the defaults, so title stays empty, isAvailable false and order 0.
        this.title = dto.title ?: this.title
        this.isAvailable = dto.available ?: this.isAvailable
        this.order = dto.order ?: this.order
        // These three are copied even when null; a missing icon object gives a null icon.
        this.defaultSettings = dto.defaultSettings
        this.link = dto.link
        this.icon = dto.icon?.src
    }

    companion object {
        /**
         * Column names for building queries; COLUMN_ORDER matches the default column name ORMLite
         * gives the order field.
         */
        const val COLUMN_TYPE = "type"
        const val COLUMN_ORDER = "order"
        const val ALLOW_SCORM_PRELOADING = "allow_scorm_preloading"
    }
}
