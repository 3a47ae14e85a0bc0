/*
 * Loads certificate groups from the API, turns each group's raw items into Certificate objects and
 * replaces the local store's contents with them. Reads go to the store first and call fetch only
 * when the store is empty or the requested key is missing. The store therefore always holds the
 * result of the last successful fetch.
 */
package com.elberex.core.screens.certificates.certificate.data

import com.elberex.core.data.Certificate
import com.elberex.core.data.CertificateItem
import com.elberex.core.data.beans.EntityKey
import com.elberex.core.screens.certificates.CertificateProvider
import com.elberex.core.screens.certificates.CertificatesApiService

class CertificatesRepository(
    val api: CertificatesApiService,
    val db: CertificateProvider
) {

    suspend fun fetch() {
        val data = api.getCertificates()

        // Groups with null items add nothing. A "tests" group builds its Certificate by hand, with
        // one CertificateItem whose id falls back from id to entityId to 0, url to an empty string
        // and date to 0. Other types use the constructor that takes the raw item and the group's
        // module fields.
        val list = data.success.flatMap { item ->
            item.items?.map { rawItem ->
                if (item.entityType == "tests") (
                        Certificate(
                            id = rawItem.id ?: rawItem.entityId,
                            entityType = item.entityType,
                            order = rawItem.order,
                            name = rawItem.name,
                            moduleId = item.moduleId,
                            moduleName = item.moduleName,
                            certificates = listOf(
                                CertificateItem(
                                    id = (rawItem.id ?: rawItem.entityId ?: 0),
                                    url = rawItem.url ?: "",
                                    date = rawItem.date ?: 0
                                )
                            )
                        )
                        ) else {
                    Certificate(
                        rawItem,
                        item.moduleId,
                        item.moduleName
                    )
                }
            }
                ?: emptyList()
        }

        // Clearing comes before adding, so the store mirrors only this response. If
        // getCertificates throws, fetch stops earlier and the old data stays.
        db.deleteAll()
        db.addList(list)
    }

    suspend fun getList(): List<Certificate> {
        // Only an empty store triggers a network call, so a non-empty store is returned as it is.
        if (db.size == 0L) fetch()
        return db.getList()
    }

    /**
     * A miss on the (entityType, id) key forces a full refetch and one more lookup, which returns
     * null if the key is still absent.
     */
    suspend fun getItem(entityType: String, id: Int): Certificate? {
        db.getObject(EntityKey(entityType, id))?.let {
            return it
        }
        fetch()
        return db.getObject(EntityKey(entityType, id))
    }

}
