/*
 * ORMLite table of recorded entity events. Each row holds a generated id, a module id, an event
 * type and an EntityKey stored through EntityKeyPersister. The companion holds the column names so
 * that queries, such as those in ProcessEventsProvider, use the same strings as the field
 * annotations.
 */
package com.elberex.core.features.is_new.data.db

import com.elberex.core.data.beans.EntityKey
import com.elberex.core.data.beans.EntityKeyPersister
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable
class ProcessEventTable {
    /**
     * Primary key, given by the database, so each stored event keeps its own row.
     */
    @DatabaseField(columnName = COLUMN_ID, generatedId = true)
    var id: Int = 0

    @DatabaseField(columnName = COLUMN_MODULE_ID)
    var moduleId: Int = 0

    /**
     * View is the only enum value, so every row, new or loaded, is a view event.
     */
    @DatabaseField(columnName = COLUMN_TYPE)
    var type = Type.View

    @DatabaseField(columnName = COLUMN_ENTITY_ID, persisterClass = EntityKeyPersister::class)
    var entityId = EntityKey("", 0)

    enum class Type {
        View
    }

    companion object {
        const val COLUMN_ID = "id"
        const val COLUMN_MODULE_ID = "module_id"
        const val COLUMN_TYPE = "type"
        const val COLUMN_ENTITY_ID = "entity_id"

    }

}
