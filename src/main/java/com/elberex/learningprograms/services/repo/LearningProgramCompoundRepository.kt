/*
 * The repository sends statistics and loads programs. sendStatistics uploads the statistics made
 * on the device, and getData calls it, fetches one program, maps it with store and reads it back
 * from the database. store turns the DTO into table rows, filling every missing value with a
 * default, and saves them through the compound provider. It saves the program, its sections,
 * materials and statistics first, then the question sections, questions and longread pages. The
 * EmitListener overload wraps the same load in runCoroutineWithEmitter for callers without
 * coroutines.
 */
package com.elberex.learningprograms.services.repo

import com.elberex.categories.data.successOrThrow
import com.elberex.core.app.BaseApp
import com.elberex.core.services.repository.EmitListener
import com.elberex.core.services.repository.runCoroutineWithEmitter
import com.elberex.learningprograms.data.api.LearningProgramsApi
import com.elberex.learningprograms.data.api.response.LearningProgramDto
import com.elberex.learningprograms.data.api.response.MaterialStatisticDto
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.data.db.tables.LearningProgram
import com.elberex.learningprograms.data.db.tables.LearningProgramCategory
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterial
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterialStatistic
import com.elberex.learningprograms.data.db.tables.LearningProgramOffline
import com.elberex.learningprograms.data.db.tables.LearningProgramSection
import com.elberex.learningprograms.data.db.tables.LearningProgramStatistic
import com.elberex.learningprograms.data.db.tables.LearningProgramTag
import com.elberex.learningprograms.data.db.tables.MaterialLight
import com.elberex.learningprograms.data.db.tables.ProgramMaterialLongreadPage
import com.elberex.learningprograms.data.db.tables.ProgramMaterialQuestionSection
import com.elberex.learningprograms.data.db.tables.ProgramMaterialTestQuestion

/** The programs of module [moduleId] between the device and the server. */
class LearningProgramCompoundRepository(private val moduleId: Int) : LearningProgramsDataRepository {
    /**
     * Both dependencies come from the application's assembly when the repository is built, not
     * through the constructor.
     */
    private val api = BaseApp.getApplication().assembly.getInstance(LearningProgramsApi::class.java)
    private val provider = BaseApp.getApplication().assembly.getInstance(LearningProgramsCompoundProvider::class.java)

    /** Sends the statistics made on the device; once the server has them they are no longer offline. */
    suspend fun sendStatistics() {
        val offline = provider.getOfflineStatistics()
        // With nothing offline, no request is sent.
        if (offline.isEmpty()) return
        // successOrThrow throws on a failed response, so onStatisticsSent is skipped and the
        // statistics stay offline to be sent again.
        api.sendStatistics(moduleId, offline.map(::MaterialStatisticDto)).successOrThrow()
        provider.onStatisticsSent(offline)
    }

    /**
     * Loads program [programId] whole from the server (after sending the statistics made on the
     * device, so its statistic counts them), stores it and answers it as stored.
     */
    suspend fun getData(programId: Int): LearningProgram {
        // A failed send throws here, so the program is not loaded either.
        sendStatistics()
        val dto = api.getProgram(programId, moduleId).successOrThrow()
        store(dto)
        // first() throws if the stored program cannot be read back.
        return provider.getLearningProgramsByIds(programId).first()
    }

    override fun getData(listener: EmitListener<Unit>, id: LearningProgramsDataRepository.ID) {
        // onEmit is called only after the program is fully stored.
        runCoroutineWithEmitter(listener) {
            getData(id.id)
            listener.onEmit(Unit)
        }
    }

    private fun store(dto: LearningProgramDto) {
        // Without sections, the program is stored with no sections, materials or content.
        val sections = dto.sections.orEmpty()
        val program = LearningProgram().apply {
            id = dto.id
            moduleId = dto.moduleId
            moduleName = dto.moduleName
            name = dto.name.orEmpty()
            description = dto.description.orEmpty()
            imageWide = dto.image
            // Missing numbers become 0, flags false and texts empty, so the table columns are
            // never null for them.
            order = dto.order ?: 0
            updatedAt = dto.updatedAt ?: 0L
            isRequired = dto.isRequired ?: false
            // With no category, the program gets a default LearningProgramCategory, which the list
            // converter then groups like any other category.
            category = dto.category?.let { LearningProgramCategory(it.id, it.name.orEmpty(), it.order ?: 0) }
                ?: LearningProgramCategory()
            // The tags are copied into an ArrayList for the table field.
            tags = ArrayList(dto.tags.orEmpty().map { LearningProgramTag(it.id, it.name.orEmpty()) })
            isFeedbackAvaialable = dto.isFeedbackAvailable ?: false
            isFeedbackCommentAvaialable = dto.isFeedbackCommentAvailable ?: false
            isAnotherUserFeedbackAvaialable = dto.isAnotherUserFeedbackAvailable ?: false
            deadlineForPassingAt = dto.deadlineForPassingAt ?: 0L
            deadlineForPassingNoticeForTime = dto.deadlineForPassingNoticeForTime ?: 0L
            feedbackCount = dto.feedbackCount ?: 0
            feedbackAverageMark = dto.feedbackAverageMark ?: 0.0
            allowCommenting = dto.allowCommenting ?: false
            countComments = dto.countComments ?: 0
            countNewComments = dto.countNewComments ?: 0
            isCommented = dto.isCommented ?: false
            allowSkipMaterial = dto.allowSkipMaterial ?: false
            maxPoints = dto.maxPoints ?: 0
            offline = ArrayList(dto.offline.orEmpty().map { LearningProgramOffline(it.quality, it.url, it.size) })
            // Offline availability is derived from the offline file list being non-empty, not read
            // from the DTO.
            isOfflineAvailable = offline.isNotEmpty()
        }
        val sectionRows = sections.map { section ->
            LearningProgramSection().apply {
                id = section.id
                programId = dto.id
                name = section.name.orEmpty()
                order = section.order ?: 0
                // Each section keeps a light copy of its materials, holding only id, order and
                // whether it is required.
                materialLight = ArrayList(section.materials.orEmpty().map {
                    MaterialLight(it.id, it.order ?: 0, it.isRequired ?: false)
                })
            }
        }
        val materials = sections.flatMap { section ->
            section.materials.orEmpty().map {
                LearningProgramMaterial().apply {
                    id = it.id
                    programId = dto.id
                    // A material's section comes from the section that lists it.
                    sectionId = section.id
                    type = it.type.orEmpty()
                    name = it.name.orEmpty()
                    url = it.url
                    maxPoints = it.maxPoints ?: 0
                    ratingType = it.ratingType
                    isRating = it.isRating ?: false
                    video = it.video
                    duration = it.duration ?: 0f
                    interactions = it.interactions?.let(::ArrayList)
                    pointsForMcq = it.pointsForMcq ?: 0
                    pointsForDnd = it.pointsForDnd ?: 0
                    // A missing attempt count means one attempt, not zero.
                    attemptsCount = it.attemptsCount ?: 1
                    testBarrier = it.testBarrier ?: 0
                    isRandomQuestions = it.isRandomQuestions ?: false
                    showRecommendationSetting = it.showRecommendation ?: false
                    customSettings = it.customSettings
                    // Set when any of the material's questions has the type "select_image".
                    hasImageQuestion = it.questions.orEmpty().any { question -> question.type == "select_image" }
                }
            }
        }
        // A program without a statistic passes null to saveProgram.
        val statistic = dto.statistic?.let {
            LearningProgramStatistic().apply {
                // The program statistic is keyed by the program's id.
                id = dto.id
                moduleId = dto.moduleId
                status = it.status
                percent = it.percent ?: 0f
                points = it.points ?: 0
                startTime = it.startTime
                endTime = it.endTime
                updatedAt = it.updatedAt
                isNew = it.isNew ?: false
                isChecked = it.isChecked ?: false
                hasUserFeedback = it.userHasFeedback ?: false
            }
        }
        val materialStatistics = dto.materialStatistics.orEmpty().map {
            LearningProgramMaterialStatistic().apply {
                // A material statistic is keyed by its material's id.
                id = it.materialId
                type = it.type
                status = it.status
                percent = it.percent
                points = it.points
                attempt = it.attempt
                startTime = it.startTime
                endTime = it.endTime
                duration = it.duration
                data = it.data
                results = it.storedResults()
            }
        }
        // The program rows are saved before the material content.
        provider.saveProgram(program, sectionRows, materials, statistic, materialStatistics)
        // Content comes from the materials of all sections, in section order.
        storeMaterialContent(sections.flatMap { it.materials.orEmpty() })
    }

    /** Stores the tests' questions and the longreads' pages of [materials]. */
    private fun storeMaterialContent(materials: List<LearningProgramDto.MaterialDto>) {
        val sections = materials.flatMap { material ->
            material.questionSections.orEmpty().map {
                ProgramMaterialQuestionSection().apply {
                    id = it.id
                    materialId = material.id
                    position = it.position ?: 0
                    isPool = it.isPool ?: false
                    questionCount = it.questionCount ?: 0
                }
            }
        }
        val questions = materials.flatMap { material ->
            material.questions.orEmpty().map {
                ProgramMaterialTestQuestion().apply {
                    id = it.id
                    materialId = material.id
                    sectionId = it.sectionId
                    position = it.position ?: 0
                    name = it.name.orEmpty()
                    // A question without a type is stored as "mcq".
                    questionType = it.type ?: "mcq"
                    options = ArrayList(it.options.orEmpty())
                    image = it.image
                    isRandomAnswers = it.isRandomAnswers ?: false
                    score = it.score ?: 0
                    recommendation = it.recommendation.orEmpty()
                    fileUploadAllowed = it.fileUploadAllowed ?: false
                    fileUploadRequired = it.fileUploadRequired ?: false
                }
            }
        }
        val pages = materials.flatMap { material ->
            material.pages.orEmpty().mapIndexed { index, page ->
                ProgramMaterialLongreadPage().apply {
                    // Pages are keyed by their uuid. Their order is their position in the DTO's
                    // page list, so the first page gets 0.
                    id = page.uuid
                    longreadId = material.id
                    order = index
                    title = page.title.orEmpty()
                    // A page without a type is stored as "html".
                    type = page.type ?: "html"
                    file = page.file
                    images = ArrayList(page.images.orEmpty())
                }
            }
        }
        // Question sections, questions and pages are saved in one call.
        provider.saveMaterialContent(sections, questions, pages)
    }
}
