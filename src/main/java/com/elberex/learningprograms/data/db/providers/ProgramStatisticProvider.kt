/*
 * Reads and updates per-item learning statistics, filtered by module_id and by the isChecked and
 * is_new flags. The DAO's object cache is switched off in init before any query runs, so every
 * read builds its objects from the rows returned. updateIsNew changes a row through an update
 * builder and does not touch already loaded objects. Failed queries return an empty list, and a
 * failed update only prints its trace.
 */
package com.elberex.learningprograms.data.db.providers

import com.elberex.learningprograms.LearnProgramsDaoProvider
import com.elberex.learningprograms.data.db.tables.LearningProgramStatistic
import com.elberex.objectstore.DaoExtender
import java.sql.SQLException
import javax.inject.Inject

class ProgramStatisticProvider @Inject constructor(daoProvider: LearnProgramsDaoProvider):DaoExtender<Int, LearningProgramStatistic>(daoProvider,LearningProgramStatistic::class.java){
    init {
        dao.setObjectCache(false)
    }
    /**
     * Returns the ids of rows in moduleId whose isChecked is true. Only the isChecked column is
     * selected for the loaded objects.
     */
    fun getIsCheckedIds(moduleId: Int) :List<Int?>{
        return try {
            dao.queryBuilder().selectColumns("isChecked").where()
                .eq("isChecked",true).and().eq("module_id",moduleId).query().map { item -> item.id }
        } catch (e: SQLException) {
            e.printStackTrace()
            listOf()
        }
    }

    /**
     * Same as getIsCheckedIds, but filters on the is_new flag.
     */
    fun getIsNewIds(moduleId: Int) :List<Int?>{
        return try {
            dao.queryBuilder().selectColumns("is_new").where()
                .eq("is_new",true).and().eq("module_id",moduleId).query().map { item -> item.id }
        } catch (e: SQLException) {
            e.printStackTrace()
            listOf()
        }
    }

    /**
     * Sets is_new on the single row whose primary key is id with one UPDATE statement, without
     * loading the row first.
     */
    fun updateIsNew(id:Int, isNew:Boolean) {
        try {
            val updateBuilder = dao.updateBuilder()
            updateBuilder.updateColumnValue("is_new", isNew)
            updateBuilder.where().idEq(id)
            updateBuilder.update()
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }

    fun getListByModuleId(moduleId: Int?): List<LearningProgramStatistic> {
        return try {
            // A null moduleId leaves out the where clause, so the whole table is returned. For
            // example, null gives every row, while 4 gives only rows with module_id 4.
            dao.queryBuilder().apply { if (moduleId!=null)where().eq("module_id",moduleId)}.query()
        } catch (e: SQLException) {
            e.printStackTrace()
            listOf()
        }
    }

    fun getListByModuleIdAndIds(moduleId: Int?,ids: List<Int?>): List<LearningProgramStatistic> {
        return try {
            // The ids filter always applies, and module_id is ANDed in only when moduleId is
            // non-null. For example, (null, [1, 2]) matches rows 1 and 2 in any module.
            dao.queryBuilder().apply { val where = where(); where.`in`("id",ids);if (moduleId!=null)where.and().eq("module_id",moduleId)}.query()
        } catch (e: SQLException) {
            e.printStackTrace()
            listOf()
        }
    }
}
