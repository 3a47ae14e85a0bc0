/*
 * Assembles the stored learning programs into whole object trees and saves them back, over the ORM
 * tables of programs, sections, materials, statistics and material content. A read loads each
 * level with one batch query, joins the rows in memory by program and section id, and gives every
 * material its effective statistic through attachStatistics. Statistics made on the device live in
 * their own table until onStatisticsSent turns them into ordinary material statistics and deletes
 * them.
 */
package com.elberex.learningprograms.data.db.providers

import com.elberex.learningprograms.LearnProgramsDaoProvider
import com.elberex.learningprograms.data.LearningProgramDownloadable
import com.elberex.learningprograms.data.db.tables.LearningProgram
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterial
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterialStatistic
import com.elberex.learningprograms.data.db.tables.LearningProgramSection
import com.elberex.learningprograms.data.db.tables.LearningProgramStatistic
import com.elberex.learningprograms.data.db.tables.ProgramMaterialOfflineStatistic
import com.elberex.learningprograms.data.db.tables.InteractionOfflineStatistic
import com.elberex.learningprograms.data.db.tables.ProgramMaterialLongreadPage
import com.elberex.learningprograms.data.db.tables.ProgramMaterialQuestionSection
import com.elberex.learningprograms.data.db.tables.ProgramMaterialTestQuestion
import com.j256.ormlite.dao.Dao
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The stored learning programs read whole: each program with its statistic and its sections, each
 * section with its materials and each material with its statistic (an offline statistic, not sent
 * yet, wins over the server's, and the interactions passed on the device over its interactions).
 */
@Singleton
class LearningProgramsCompoundProvider @Inject constructor(daoProvider: LearnProgramsDaoProvider) {
    /**
     * Tables queried here with custom where clauses use raw DAOs; the rest are read through the
     * helper providers, all built on the same daoProvider.
     */
    private val programs = daoProvider.getDao<Dao<LearningProgram, Int>, LearningProgram>(LearningProgram::class.java)
    private val statistics = ProgramStatisticProvider(daoProvider)
    private val sections = daoProvider.getDao<Dao<LearningProgramSection, Int>, LearningProgramSection>(LearningProgramSection::class.java)
    private val materials = LearningProgramsMaterialProvider(daoProvider)
    private val materialRows = daoProvider.getDao<Dao<LearningProgramMaterial, Int>, LearningProgramMaterial>(LearningProgramMaterial::class.java)
    private val materialStatistics = LearningProgramsMaterialStatisticsProvider(daoProvider)
    private val offlineStatistics = daoProvider.getDao<Dao<ProgramMaterialOfflineStatistic, Int>, ProgramMaterialOfflineStatistic>(ProgramMaterialOfflineStatistic::class.java)
    private val questions = ProgramMaterialTestQuestionsProvider(daoProvider)
    private val questionSections = ProgramMaterialTestSectionsProvider(daoProvider)
    private val interactionStatistics = InteractionOfflineStatisticProvider(daoProvider)
    private val longreadPages = ProgramMaterialLongreadPagesProvider(daoProvider)

    /** The programs of [ids] (of [moduleId] when given), whole. */
    fun getLearningProgramsByIds(vararg ids: Int, moduleId: Int? = null): List<LearningProgram> {
        // The module filter is joined to the id filter with and(), so when a moduleId is given, a
        // program of another module is left out even if its id was asked for.
        val found = programs.queryBuilder().apply {
            where().`in`("id", ids.toList()).apply { moduleId?.let { and().eq("module_id", it) } }
        }.query()
        // When no program is found there is nothing to attach, so the follow-up queries are
        // skipped.
        if (found.isEmpty()) return found
        val programIds = found.map { it.id }
        val programStatistics = statistics.getListByModuleIdAndIds(null, programIds).associateBy { it.id }
        // The sections and materials of all found programs come in one query each, not one query
        // per program.
        val programSections = sections.queryBuilder().apply { where().`in`("program_id", programIds) }.query()
        val programMaterials = materialRows.queryBuilder().apply { where().`in`("program_id", programIds) }.query()
        // Statistics are attached before grouping, so each material already carries its statistic
        // when it is placed in its section.
        attachStatistics(programMaterials)
        val materialsBySection = programMaterials.groupBy { it.sectionId }
        // A section with no stored materials gets an empty list, never null.
        programSections.forEach { it.materials = materialsBySection[it.id].orEmpty() }
        val sectionsByProgram = programSections.groupBy { it.programId }
        return found.onEach {
            it.statistic = programStatistics[it.id]
            // A program with no stored sections gets null here, not an empty list.
            it.sections = sectionsByProgram[it.id]
            // Only a program with offline packages gets a LearningProgramDownloadable; a program
            // with none keeps null.
            it.downloadable = it.offline.takeIf { packages -> packages.isNotEmpty() }
                ?.let { packages -> LearningProgramDownloadable(it.id, packages) }
        }
    }

    /**
     * Stores [program] whole in place of what was stored of it: its [sections] and [materials]
     * (those it no longer has are dropped), the user's [statistic] of it and [materialStatistics].
     */
    fun saveProgram(
        program: LearningProgram,
        sections: List<LearningProgramSection>,
        materials: List<LearningProgramMaterial>,
        statistic: LearningProgramStatistic?,
        materialStatistics: List<LearningProgramMaterialStatistic>,
    ) {
        programs.createOrUpdate(program)
        // Old sections are deleted before the new ones are written, so any section missing from
        // the new list is gone afterwards; reversing the order would delete the new rows too.
        this.sections.deleteBuilder().apply { where().eq("program_id", program.id) }.delete()
        sections.forEach { this.sections.createOrUpdate(it) }
        // Materials are replaced the same way, by program id.
        materialRows.deleteBuilder().apply { where().eq("program_id", program.id) }.delete()
        materials.forEach { materialRows.createOrUpdate(it) }
        // A null statistic leaves the stored one as it is, and the offline statistics of the
        // program's materials are not touched.
        statistic?.let { statistics.addList(listOf(it)) }
        this.materialStatistics.addList(materialStatistics)
    }

    /** For each of [ids]: whether the program's content is stored, so it opens offline. */
    fun getProgramsOffline(ids: List<Int>): Map<Int, Boolean> {
        // Only the program_id column of sections is read, and a program counts as stored once it
        // has at least one section row. For example, ids [1, 2] with sections stored only for
        // program 1 give {1=true, 2=false}.
        val stored = sections.queryBuilder().selectColumns("program_id").apply { where().`in`("program_id", ids) }
            .query().map { it.programId }.toSet()
        return ids.associateWith { it in stored }
    }

    fun updateProgramStatistics(list: List<LearningProgramStatistic>) {
        statistics.addList(list)
    }

    /** Materials of [ids] with their statistics (and a test's questions). */
    fun getMaterialByIds(vararg ids: Int): List<LearningProgramMaterial> =
        materials.getMaterialByIds(ids.toList()).also(::attachStatistics).onEach {
            // Only materials of type "test" get their questions loaded; other materials keep
            // theirs as read.
            if (it.type == "test") it.questions = questions.getForMaterialId(it.id)
        }

    /** Program [id]'s own fields, without its sections and statistics; null when it is not stored. */
    fun getLearningProgramParams(id: Int): LearningProgram? = programs.queryForId(id)

    /** Stores the content of materials: tests' question [sections] and [testQuestions], longreads' [pages]. */
    fun saveMaterialContent(
        sections: List<ProgramMaterialQuestionSection>,
        testQuestions: List<ProgramMaterialTestQuestion>,
        pages: List<ProgramMaterialLongreadPage>,
    ) {
        questionSections.addList(sections)
        questions.update(testQuestions)
        longreadPages.update(pages)
    }

    fun getQuestionSections(materialId: Int): List<ProgramMaterialQuestionSection> =
        questionSections.getSectionsByTestId(materialId)

    fun getQuestions(materialId: Int): List<ProgramMaterialTestQuestion> = questions.getForMaterialId(materialId)

    fun getQuestions(ids: List<Int>): List<ProgramMaterialTestQuestion> = questions.getByIds(ids)

    fun getLongreadPages(materialId: Int): List<ProgramMaterialLongreadPage> =
        longreadPages.getPagesByLongreadId(materialId).sortedBy { it.order }

    /** The user's statistic of material [id] (an offline one, not sent yet, first). */
    fun getStatistic(id: Int): LearningProgramMaterialStatistic? = getMaterialByIds(id).firstOrNull()?.statistic

    /** The number of the attempt the user takes now of test [id]: one more than the attempts made. */
    fun getCurrentAttempt(id: Int): Int = (getStatistic(id)?.attempt ?: 0) + 1

    fun updateMaterials(list: List<LearningProgramMaterial>) {
        // update only rewrites rows that already exist, so a material that is not stored yet is
        // not added.
        list.forEach { materialRows.update(it) }
    }

    /** The passes of the interactions of video material [id] made on the device. */
    fun getInteractionsByMaterialId(id: Int): List<InteractionOfflineStatistic> = interactionStatistics.getByMaterialId(id)

    fun addInteractionOfflineStatistic(statistic: InteractionOfflineStatistic) {
        interactionStatistics.addObject(statistic)
    }

    /** Keeps [statistic] until it is sent. */
    fun addMaterialStatistic(statistic: ProgramMaterialOfflineStatistic) {
        // The row is keyed by its id, which is the material's id, so a newer statistic of a
        // material replaces the one still waiting to be sent.
        offlineStatistics.createOrUpdate(statistic)
    }

    /** The statistics made on the device and not sent yet. */
    fun getOfflineStatistics(): List<ProgramMaterialOfflineStatistic> = offlineStatistics.queryForAll()

    /** Drops the offline statistics once the server has them; [sent] become the materials' statistics. */
    fun onStatisticsSent(sent: List<ProgramMaterialOfflineStatistic>) {
        // Each sent statistic is copied into a LearningProgramMaterialStatistic with the same id,
        // with its interactions and results copied into new lists.
        materialStatistics.addList(sent.map { offline ->
            LearningProgramMaterialStatistic().apply {
                id = offline.id
                type = offline.type
                status = offline.status
                percent = offline.percent
                points = offline.points
                attempt = offline.attempt
                startTime = offline.startTime
                endTime = offline.endTime
                duration = offline.duration
                data = offline.data
                lastScormAttempt = offline.lastScormAttempt
                interactions = ArrayList(offline.interactions)
                results = ArrayList(offline.results)
            }
        })
        // Deleting only after storing means that if storing throws, the offline statistics stay
        // and can be sent again.
        offlineStatistics.deleteIds(sent.map { it.id })
    }

    /**
     * Gives each material in the list its effective statistic using three batch reads by material
     * id: server statistics, offline statistics and device interaction passes. An offline
     * statistic wins whole over the server one, and a material with neither statistic and no
     * passes ends with null.
     */
    private fun attachStatistics(list: List<LearningProgramMaterial>) {
        val ids = list.map { it.id }
        val online = materialStatistics.getMaterialStatisticsByIds(ids).associateBy { it.id }
        val offline = offlineStatistics.queryBuilder().apply { where().`in`("id", ids) }.query().associateBy { it.id }
        val passes = interactionStatistics.getByMaterialIds(ids).groupBy { it.materialId }
        list.forEach { material ->
            material.statistic = offline[material.id]?.let { off ->
                LearningProgramMaterialStatistic().apply {
                    id = off.id
                    type = off.type
                    status = off.status
                    percent = off.percent
                    points = off.points
                    attempt = off.attempt
                    startTime = off.startTime
                    endTime = off.endTime
                    duration = off.duration
                    data = off.data
                    lastScormAttempt = off.lastScormAttempt
                    interactions = ArrayList(off.interactions)
                    // results is the offline row's own list, not a copy, unlike interactions.
                    results = off.results
                }
            } ?: online[material.id]
            // the interactions passed on the device go over the statistic's own
            passes[material.id]?.let { device ->
                val statistic = material.statistic ?: LearningProgramMaterialStatistic().apply { id = material.id; type = material.type }
                // Device passes replace the statistic's interactions that have the same id, and
                // the rest are appended. For example, stored ids [1, 2] with passes [2, 3] give
                // [1, 2, 3], where 2 and 3 come from the device. If the material had no statistic,
                // a new one holding only its id and type carries the passes.
                statistic.interactions = ArrayList(statistic.interactions.filter { old -> device.none { it.id == old.id } } + device)
                material.statistic = statistic
            }
        }
    }
}
