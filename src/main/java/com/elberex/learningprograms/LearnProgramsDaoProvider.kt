/*
 * Configures the learning programs module's database for the shared DAO base class. It passes a
 * fixed database name and lists the table classes to manage, including category and tag tables
 * from the categories module. It also offers a single lookup of a program's name by id.
 */
package com.elberex.learningprograms

import android.content.Context
import com.elberex.categories.data.db.CategoryTable
import com.elberex.categories.data.db.TagTable
import com.elberex.core.data.db.BaseDaoProvider
import com.elberex.learningprograms.data.db.tables.InteractionOfflineStatistic
import com.elberex.learningprograms.data.db.tables.LearningItemStatisticTable
import com.elberex.learningprograms.data.db.tables.LearningItemTable
import com.elberex.learningprograms.data.db.tables.LearningNodeTable
import com.elberex.learningprograms.data.db.tables.LearningProgram
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterial
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterialStatistic
import com.elberex.learningprograms.data.db.tables.LearningProgramSection
import com.elberex.learningprograms.data.db.tables.LearningProgramStatistic
import com.elberex.learningprograms.data.db.tables.LearningProgramTestAttempt
import com.elberex.learningprograms.data.db.tables.LearningProgramsIsNewBean
import com.elberex.learningprograms.data.db.tables.LongreadPageOfflineStatistic
import com.elberex.learningprograms.data.db.tables.LongreadPageStatistic
import com.elberex.learningprograms.data.db.tables.MaterialCheckedBean
import com.elberex.learningprograms.data.db.tables.MaterialScormStatistic
import com.elberex.learningprograms.data.db.tables.ProgramMaterialLongreadLastPageWatch
import com.elberex.learningprograms.data.db.tables.ProgramMaterialLongreadPage
import com.elberex.learningprograms.data.db.tables.ProgramMaterialOfflineStatistic
import com.elberex.learningprograms.data.db.tables.ProgramMaterialQuestionSection
import com.elberex.learningprograms.data.db.tables.ProgramMaterialTestQuestion
import com.elberex.learningprograms.data.db.tables.ProgramMaterialVideoSettings
import com.elberex.learningprograms.data.db.tables.ProgramOfflineReview
import com.elberex.learningprograms.data.db.tables.ProgramReview
import com.elberex.screens.android.di.AppContext
import java.sql.SQLException
import javax.inject.Inject

class LearnProgramsDaoProvider @Inject constructor(
    @AppContext context: Context
) : BaseDaoProvider(context, "learn_programs_module", null, 50) {

    /**
     * The array holds 25 entity classes, mixing this module's program, material, statistic, review
     * and learning-item tables with CategoryTable and TagTable.
     */
    override fun getTables(): Array<Class<*>> {
        return arrayOf(
            LearningProgram::class.java,
            LearningProgramsIsNewBean::class.java,
            LearningProgramMaterial::class.java,
            ProgramMaterialOfflineStatistic::class.java,
            LearningProgramMaterialStatistic::class.java,
            MaterialScormStatistic::class.java,
            LearningProgramSection::class.java,
            ProgramMaterialTestQuestion::class.java,
            LearningProgramTestAttempt::class.java,
            ProgramMaterialVideoSettings::class.java,
            InteractionOfflineStatistic::class.java,
            MaterialCheckedBean::class.java,
            LearningProgramStatistic::class.java,
            ProgramMaterialQuestionSection::class.java,
            ProgramMaterialLongreadPage::class.java,
            ProgramReview::class.java,
            ProgramOfflineReview::class.java,
            LongreadPageStatistic::class.java,
            LongreadPageOfflineStatistic::class.java,
            CategoryTable::class.java,
            ProgramMaterialLongreadLastPageWatch::class.java,
            LearningItemTable::class.java,
            LearningNodeTable::class.java,
            LearningItemStatisticTable::class.java,
            TagTable::class.java,
        )
    }

    /**
     * Returns the name of the first LearningProgram row whose "id" column equals the argument. It
     * returns null when no row matches, when the name is null, or when the query throws
     * SQLException, which is printed; other exceptions propagate.
     */
    fun getLearningProgramName(idLearnProgram: Int): String? {
        return try {
            val dao = getDao(LearningProgram::class.java)
            val program = dao.queryBuilder()
                .where()
                .eq("id", idLearnProgram)
                .queryForFirst()

            // This return leaves the function straight from the try, so the try expression's value
            // is used only on the catch path.
            return program?.name
        } catch (e: SQLException) {
            e.printStackTrace()
            null
        }
    }
}
