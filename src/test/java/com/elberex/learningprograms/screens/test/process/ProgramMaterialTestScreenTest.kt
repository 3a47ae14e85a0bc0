/*
 * Three tests of taking a test material. The first two drive ProgramMaterialTestScreen through the
 * router and its presenter. Answers are set by flipping isSelected on the question items,
 * onFinishButtonClick grades and sends, and repeated idling lets that chain finish before the grid
 * or the server store is read. The third skips the UI: it writes a material, its sections and its
 * questions straight to the database, then calls ProgramMaterialTestInteractor's getQuestions and
 * endSession to check the grading rules.
 */
package com.elberex.learningprograms.screens.test.process

import com.elberex.TestApp
import com.elberex.certification.data.Question
import com.elberex.certification.data.answers.CommentAnswer
import com.elberex.certification.data.answers.FileItem
import com.elberex.certification.data.answers.McqAnswer
import com.elberex.certification.data.answers.Result
import com.elberex.core.app.BaseApp
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterial
import com.elberex.learningprograms.data.db.tables.ProgramMaterialQuestionSection
import com.elberex.learningprograms.data.db.tables.ProgramMaterialTestQuestion
import com.elberex.learningprograms.data.db.tables.ProgramMaterialTestQuestionOption
import com.elberex.learningprograms.learningRouter
import com.elberex.learningprograms.openLearningModule
import com.elberex.learningprograms.screens.test.grid_answers.LearningProgramsMaterialTestGridAnswersScreen
import com.elberex.tasks.currentScreen
import com.elberex.tasks.idle
import com.google.gson.JsonParser
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** L11: taking a program's test: graded on the device, stored and sent, then this attempt's grid. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class ProgramMaterialTestScreenTest {
    private val provider get() = BaseApp.getApplication().assembly.getInstance(LearningProgramsCompoundProvider::class.java)

    /**
     * Selects exactly the given option ids on a question and clears every other multiple-choice
     * item, so a later call replaces an earlier pick.
     */
    private fun pick(question: Question<*>, vararg ids: Int) =
        question.items.filterIsInstance<McqAnswer>().forEach { it.isSelected = it.id in ids }

    @Test
    fun takesTheTestAndShowsItsResults() {
        val modules = openLearningModule("elberex://app/learning_items/102/program/1")
        modules.learningRouter.startMaterialTestScreen(113, 1)
        idle()
        val screen = modules.currentScreen as ProgramMaterialTestScreen
        val questions = screen.presenter.questions
        // Material 113 yields three questions.
        assertEquals(3, questions.size)
        // the first and last answered right, the second with one of its two right options only
        pick(questions[0], 1)
        pick(questions[1], 3)
        pick(questions[2], 6)
        // Finishing grades the test on the device, and three idle passes let storing, sending and
        // opening the grid complete.
        screen.presenter.onFinishButtonClick()
        repeat(3) { idle() }

        val grid = modules.currentScreen as LearningProgramsMaterialTestGridAnswersScreen
        val cells = grid.presenter.questions.single().items.map { (it as Result).status }
        // a wrong answer with an attempt left is only "answered"
        assertEquals(listOf(Result.Status.CORRECT, Result.Status.ANSWERED, Result.Status.CORRECT), cells)
        // An empty offline-statistics list means nothing is left waiting to be sent.
        assertTrue("sent to the server", provider.getOfflineStatistics().isEmpty())
        val statistic = provider.getStatistic(113)!!
        // 3 points being 60 percent implies a maximum of 5, so the partly right answer earned only
        // part of its points.
        assertEquals(3, statistic.points)
        assertEquals(60, statistic.percent)
        assertEquals("completed", statistic.status)
    }

    /** L11, CE1: a free-text answer's files are uploaded before the attempt is sent with their tokens; a refused one is marked, and the test stays. */
    @Test
    fun uploadsTheFilesOfAFreeTextAnswerBeforeSending() {
        // The block given to openLearningModule edits the test server's store. It finds program 1,
        // flattens its sections' materials, takes material 113 and appends a fourth, open question
        // that allows file uploads.
        val store = (BaseApp.getApplication() as TestApp).server.store
        val modules = openLearningModule("elberex://app/learning_items/102/program/1") {
            store.find("lp_programs") { it["id"].asInt == 1 }!!["sections"].asJsonArray.flatMap { it.asJsonObject["materials"].asJsonArray }
                .map { it.asJsonObject }.first { it["id"].asInt == 113 }["questions"].asJsonArray
                .add(JsonParser.parseString("""{"id": 11304, "section_id": 1131, "position": 4, "type": "open", "name": "Your desk", "file_upload_allowed": true}"""))
        }
        modules.learningRouter.startMaterialTestScreen(113, 1)
        idle()
        val screen = modules.currentScreen as ProgramMaterialTestScreen
        // The last question is the one just added, and its single comment answer holds both the
        // text and the files.
        val answer = screen.presenter.questions.last().items.filterIsInstance<CommentAnswer>().single()
        val cache = BaseApp.getApplication().cacheDir
        answer.userAnswer = "Tidy"
        // The first file's path is never written to disk, so its upload is refused. The second
        // file is really written in the cache dir.
        answer.files += FileItem("gone", File(cache, "gone.png").path, 3)
        answer.files += FileItem("desk", File(cache, "desk.txt").apply { writeText("desk") }.path, 4)
        screen.presenter.onFinishButtonClick()
        repeat(3) { idle() }
        // After the refusal the presenter moves to position 3, the added fourth question, and the
        // test screen stays open.
        assertEquals("the refused file's question shows", 3, screen.presenter.currentPosition)
        // Only the missing file carries the error flag.
        assertEquals(listOf(true, false), answer.files.map { it.error })

        // Dropping the refused file lets the second finish upload the remaining file and send the
        // attempt.
        answer.files.removeAt(0)
        screen.presenter.onFinishButtonClick()
        repeat(3) { idle() }
        assertTrue(modules.currentScreen is LearningProgramsMaterialTestGridAnswersScreen)
        // The sent statistic is found in the store by material id. Its result for question 11304
        // must carry exactly one file, and that file's token must match the only stored upload's
        // token.
        val sent = store.find("lp_material_statistics") { it["material_id"].asInt == 113 }!!["results"].asJsonArray
            .map { it.asJsonObject }.single { it["id"].asInt == 11304 }["user_answer_files"].asJsonArray.single().asJsonObject
        assertEquals(store.list("files").single()["token"], sent["token"])
    }

    /** The rules of grading: all or nothing with the "fix" rating, attempts, and a pool's random questions. */
    @Test
    fun gradesByTheRatingTypeAndTheAttemptsLeft() {
        // No deep link is used here: only the module is opened, and material 900 is created
        // locally.
        openLearningModule()
        // The material has a fix rating, 10 max points, two attempts and a pass barrier of 50.
        val test = LearningProgramMaterial().apply {
            id = 900; programId = 1; type = "test"; name = "Fixed"; ratingType = "fix"; maxPoints = 10
            attemptsCount = 2; testBarrier = 50
        }
        // Each question scores 1. Option id*10 is right and id*10+1 is wrong, and finish relies on
        // that pattern.
        fun question(id: Int, section: Int) = ProgramMaterialTestQuestion().apply {
            this.id = id; materialId = 900; sectionId = section; position = id; name = "Q$id"; score = 1
            options = arrayListOf(ProgramMaterialTestQuestionOption(id * 10, "right", isCorrect = true), ProgramMaterialTestQuestionOption(id * 10 + 1, "wrong"))
        }
        // Section 90 comes first and is plain. Section 91 is a pool yielding one question, so
        // questions 2 and 3 compete for one slot.
        val pool = ProgramMaterialQuestionSection().apply { id = 91; materialId = 900; position = 2; isPool = true; questionCount = 1 }
        val plain = ProgramMaterialQuestionSection().apply { id = 90; materialId = 900; position = 1 }
        // The material row is written through the ORM dao, because the provider call below saves
        // only sections, questions and an empty third list.
        BaseApp.getApplication().assembly.getInstance(com.elberex.learningprograms.LearnProgramsDaoProvider::class.java)
            .getDao<com.j256.ormlite.dao.Dao<LearningProgramMaterial, Int>, LearningProgramMaterial>(LearningProgramMaterial::class.java)
            .createOrUpdate(test)
        provider.saveMaterialContent(listOf(plain, pool), listOf(question(1, 90), question(2, 91), question(3, 91)), emptyList())

        // A directly built interactor, not one taken from the assembly.
        val interactor = ProgramMaterialTestInteractor()
        val material = interactor.getMaterial(900)!!
        val questions = interactor.getQuestions(material)
        // Question 1 comes from the plain section and the other from the pool. The test never
        // names the pool question's id because it may be 2 or 3.
        assertEquals("the plain section's question and one of the pool's", 2, questions.size)
        assertEquals(1, questions.first().id)

        // Picks the right option for the ids in rightIds and the wrong one for all others, then
        // ends the session as the given attempt inside runBlocking.
        fun finish(attempt: Int, rightIds: List<Int>) = runBlocking {
            questions.forEach { q -> pick(q, if (q.id in rightIds) q.id * 10 else q.id * 10 + 1) }
            interactor.endSession(attempt, material, questions)
        }
        // Half right on attempt 1: the fix rating gives 0 of 10, and with an attempt left the
        // status stays in_progress. The same answers on attempt 2, the last, give failure.
        val half = finish(1, listOf(1))
        assertEquals("fix: nothing unless all are right", 0, half.points)
        assertEquals("in_progress", half.status)
        assertEquals("failure", finish(2, listOf(1)).status)
        // All answers right on attempt 2 give the full 10 points, 100 percent and completed.
        val all = finish(2, questions.map { it.id })
        assertEquals(10, all.points)
        assertEquals(100, all.percent)
        assertEquals("completed", all.status)
    }
}
