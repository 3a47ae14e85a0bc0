/*
 * An ORMLite entity for one row of the certificates table. It can be built from plain values or
 * from the server DTO, which keeps only the items that have a url.
 */
package com.elberex.core.data

import com.elberex.core.data.beans.EntityKey
import com.elberex.core.data.beans.EntityKeyPersister
import com.elberex.core.screens.certificates.CertificateDto
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * The certificates received for one entity (a test, a learning program, a trajectory), kept in
 * the "certificates" database under [id] (its entity type and id).
 */
@DatabaseTable(tableName = "certificates")
class Certificate() {

    /**
     * The key is stored through EntityKeyPersister and combines the entity type with the id, so
     * the same id under two types gives two separate rows.
     */
    @DatabaseField(id = true, persisterClass = EntityKeyPersister::class)
    lateinit var id: EntityKey

    /**
     * Nullable, since the DTO's order may be absent.
     */
    @DatabaseField
    var order: Int? = null

    /** The entity's name. */
    @DatabaseField
    var title: String? = null

    /**
     * 0 until one of the constructors sets it.
     */
    @DatabaseField
    var moduleId: Int = 0

    @DatabaseField
    var moduleName: String? = null

    /**
     * Stored as one serialized value, so the field stays an ArrayList and CertificateItem
     * implements Serializable.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var certificateList: ArrayList<CertificateItem> = ArrayList()

    /**
     * ORMLite needs the no-arg constructor; this one fills every field on top of it.
     */
    constructor(
        id: Int,
        entityType: String,
        order: Int?,
        name: String?,
        moduleId: Int,
        moduleName: String?,
        certificates: List<CertificateItem>
    ) : this() {
        // The type and the id together form the key.
        this.id = EntityKey(entityType, id)
        this.order = order
        this.title = name
        this.moduleId = moduleId
        this.moduleName = moduleName
        // Copies the items into a new ArrayList, so the stored field always has the serializable
        // type and does not share the caller's list.
        this.certificateList = ArrayList(certificates)
    }

    /** From the server's item of an entity with several certificates (items without a url are left out). */
    constructor(dto: CertificateDto, moduleId: Int, moduleName: String?) : this(
        dto.entityId,
        dto.entityType.orEmpty(),
        dto.order,
        dto.name,
        moduleId,
        moduleName,
        dto.certificates.orEmpty().mapNotNull { item ->
            item.url?.let { CertificateItem(item.id ?: 0, it, item.date ?: 0L) }
        }
    )
}
