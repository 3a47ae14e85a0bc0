/*
 * Keeps the stored pages of longreads and reads them back by the longread_id column. update
 * replaces the whole page set of each longread it is given, so a page missing from the incoming
 * list is removed from storage. Every SQLException is printed and swallowed: reads return an empty
 * list and a failed update leaves no error for the caller.
 */
package com.elberex.learningprograms.data.db.providers

import com.elberex.learningprograms.LearnProgramsDaoProvider
import com.elberex.learningprograms.data.db.tables.ProgramMaterialLongreadPage
import com.elberex.objectstore.DaoExtender
import java.sql.SQLException
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ProgramMaterialLongreadPagesProvider @Inject constructor(daoProvider:LearnProgramsDaoProvider):DaoExtender<String, ProgramMaterialLongreadPage>(daoProvider,ProgramMaterialLongreadPage::class.java){

    /**
     * The delete and the writes run inside one callBatchTasks call.
     */
    fun update(items: List<ProgramMaterialLongreadPage>) {
        try {
            dao.callBatchTasks {
                // Replace all stored pages of the longreads being updated
                val longreadIds =  items.map { it.longreadId }.toSet()
                // Example: items for longreads 3, 3 and 5 give longreadIds {3, 5}, so every stored
                // row for those two is deleted, then the three items are written back.
                val deleteBuilder = dao.deleteBuilder()
                deleteBuilder.where().`in`("longread_id",longreadIds)
                deleteBuilder.delete()
                items.forEach { dao.createOrUpdate(it) }
            }
        }catch (e:SQLException){
            e.printStackTrace()
        }
    }

    fun getPagesByLongreadIds(ids: List<Int>): List<ProgramMaterialLongreadPage> {
        return try {
            dao.queryBuilder().apply{ where().`in`("longread_id",ids) }.query()
        } catch (e: SQLException) {
            e.printStackTrace()
            listOf()
        }
    }

    fun getPagesByLongreadId(articleId: Int): List<ProgramMaterialLongreadPage> {
        return try {
            dao.queryBuilder().apply{ where().eq("longread_id",articleId) }.query()
        } catch (e: SQLException) {
            e.printStackTrace()
            listOf()
        }
    }
}
