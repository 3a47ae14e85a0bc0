/*
 * Lets ORMLite keep an EntityKey field in one string column, writing it as "type:id" and splitting
 * it back on read.
 */
package com.elberex.core.data.beans

import com.j256.ormlite.field.FieldType
import com.j256.ormlite.field.SqlType
import com.j256.ormlite.field.types.BaseDataType
import com.j256.ormlite.support.DatabaseResults

/**
 * Stores an [EntityKey] in one text column as "type:id" (ORMLite persister); queries pass it as a
 * parameter.
 */
class EntityKeyPersister private constructor() : BaseDataType(SqlType.STRING, arrayOf(EntityKey::class.java)) {

    override fun parseDefaultString(fieldType: FieldType?, defaultStr: String?): Any? = defaultStr

    /**
     * Reads the raw string; sqlArgToJava then turns it into a key.
     */
    override fun resultToSqlArg(fieldType: FieldType?, results: DatabaseResults, columnPos: Int): Any? =
        results.getString(columnPos)

    override fun javaToSqlArg(fieldType: FieldType?, javaObject: Any?): Any? =
        (javaObject as EntityKey?)?.let { "${it.entityType}$SEPARATOR${it.entityId}" }

    override fun sqlArgToJava(fieldType: FieldType?, sqlArg: Any?, columnPos: Int): Any? =
        (sqlArg as String?)?.let {
            // Splits on the last colon, so "a:b:7" gives type "a:b" and id 7.
            val separator = it.lastIndexOf(SEPARATOR)
            EntityKey(it.substring(0, separator), it.substring(separator + 1).toInt())
        }

    override fun isArgumentHolderRequired(): Boolean = true

    companion object {
        private const val SEPARATOR = ':'
        private val singleton = EntityKeyPersister()

        @JvmStatic
        fun getSingleton(): EntityKeyPersister = singleton
    }
}
