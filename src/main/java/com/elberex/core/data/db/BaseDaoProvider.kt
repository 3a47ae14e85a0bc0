/*
 * Upgrades the database for each table class that a subclass returns from getTables. A table
 * without a DatabaseMigration annotation is dropped and recreated empty. An annotated table is
 * renamed aside and recreated. Its old rows are read as maps from column name to string, passed
 * through the migration's update and inserted into the new table in one batch. A failure in a
 * table's migration is sent to the analytics service and printed, and the renamed copy is dropped
 * either way, so rows that were not migrated are lost.
 */
package com.elberex.core.data.db

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.elberex.core.lazyInject
import com.elberex.core.services.analytics.CoreAnalyticService
import com.elberex.objectstore.AndroidDaoProvider
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.DatabaseTableConfig
import com.j256.ormlite.table.TableUtils

abstract class BaseDaoProvider(
    context: Context,
    databaseName: String,
    cursorFactory: SQLiteDatabase.CursorFactory?,
    databaseVersion: Int
) : AndroidDaoProvider(context, databaseName, cursorFactory, databaseVersion) {

    private val analyticsService: CoreAnalyticService by lazyInject()

    /**
     * Does nothing if either the database or the connection source is null. Tables are handled one
     * at a time in getTables order.
     */
    override fun onUpgrade(db: SQLiteDatabase?, collections: ConnectionSource?, oldVersion: Int, newVersion: Int) {
        db ?: return
        collections ?: return
        getTables().forEach {
            val tableName = DatabaseTableConfig.extractTableName(collections.databaseType, it)
            // The migration class is created by reflection through its no-argument constructor. If
            // that throws, the exception leaves onUpgrade before this table is renamed or dropped.
            val tableMigration = it.getAnnotation(DatabaseMigration::class.java)?.migration?.java?.newInstance()
            if (tableMigration == null) {
                dropTable(db, tableName)
                TableUtils.createTableIfNotExists(connectionSource, it)
            } else {
                // rows are read from the renamed table, converted and written into the recreated one
                val previousName = "${tableName}_old"
                // For a table named events, the copy is named events_old.
                renameTable(db, tableName, previousName)
                TableUtils.createTableIfNotExists(connectionSource, it)
                try {
                    val list = migrate(db, tableMigration, previousName, oldVersion, newVersion)
                    val dao = getDaoForClass<Dao<Any, Int>>(it)
                    // All inserts run as one batch. After createIfNotExists, updateId sets the
                    // stored row's id to the id taken from the migrated entity.
                    dao.callBatchTasks {
                        list.forEach {
                            val id = dao.extractId(it)
                            dao.updateId(dao.createIfNotExists(it), id)
                        }
                    }
                } catch (throwable: Throwable) {
                    analyticsService.sendDatabaseTableMigrationError(tableName, oldVersion, newVersion, throwable.message)
                    throwable.printStackTrace()
                } finally {
                    dropTable(db, previousName)
                }
            }
        }
    }

    /**
     * Reads every row of the renamed table by position. A row whose conversion or update throws,
     * or whose update returns null, is skipped, so the returned list can be shorter than the
     * table.
     */
    private fun migrate(
        db: SQLiteDatabase,
        tableMigration: TableMigration,
        previousName: String,
        oldVersion: Int,
        newVersion: Int
    ): List<Any> {
        val cursor = getListCursor(db, previousName)
        val list = mutableListOf<Any>()
        (0 until cursor.count).forEach {
            val updatedEntity = try {
                cursor.moveToPosition(it)
                // Integer, float and text columns come back as strings. Blobs are decoded into
                // strings with the default charset. Nulls and any other column type map to null.
                val row = (0 until cursor.columnCount).associate { cursor.getColumnName(it) to when (cursor.getType(it)) {
                    Cursor.FIELD_TYPE_INTEGER -> if (cursor.isNull(it)) null else cursor.getString(it)
                    Cursor.FIELD_TYPE_FLOAT -> if (cursor.isNull(it)) null else cursor.getString(it)
                    Cursor.FIELD_TYPE_STRING -> if (cursor.isNull(it)) null else cursor.getString(it)
                    Cursor.FIELD_TYPE_BLOB -> (if (cursor.isNull(it)) null else cursor.getBlob(it))?.let { String(it) }
                    else -> null
                } }
                tableMigration.update(oldVersion, newVersion, row)
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                null
            }
            updatedEntity?.let { list.add(it) }
        }
        cursor.close()
        return list
    }

    private fun getListCursor(db: SQLiteDatabase, name: String): Cursor {
        val queryBuilder = "SELECT * FROM $name;"
        return db.rawQuery(queryBuilder, arrayOf())
    }

    private fun dropTable(database: SQLiteDatabase, table: String) {
        val sqlString = "DROP TABLE IF EXISTS $table"
        database.execSQL(sqlString)
    }

    private fun renameTable(database: SQLiteDatabase, old: String, new: String) {
        database.execSQL("ALTER TABLE $old RENAME TO `$new`;")
    }
}
