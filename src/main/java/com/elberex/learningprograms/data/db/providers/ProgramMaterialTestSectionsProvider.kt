/*
 * Reads test question sections, either by material_id or by section id through the inherited
 * getListByIds. Each failed query yields an empty list.
 */
package com.elberex.learningprograms.data.db.providers

import com.elberex.learningprograms.LearnProgramsDaoProvider
import com.elberex.learningprograms.data.db.tables.ProgramMaterialQuestionSection
import com.elberex.objectstore.DaoExtender
import java.sql.SQLException
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ProgramMaterialTestSectionsProvider @Inject constructor(daoProvider:LearnProgramsDaoProvider):DaoExtender<Int, ProgramMaterialQuestionSection>(daoProvider,ProgramMaterialQuestionSection::class.java){

    /**
     * The argument is compared with material_id, so callers pass a material id.
     */
    fun getSectionsByTestId(materialId: Int): List<ProgramMaterialQuestionSection> {
        return try {
            dao.queryBuilder().apply{ where().eq("material_id",materialId) }.query()
        } catch (e: SQLException) {
            e.printStackTrace()
            listOf()
        }
    }

    fun getByIds(sectionIds: List<Int?>): List<ProgramMaterialQuestionSection> {
        return getListByIds(sectionIds,"id")
    }
}
