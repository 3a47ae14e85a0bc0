/*
 * Calls the group picker use case directly, after logIn() against the test server. A search in
 * tree 20 for "os" must return a single group whose path text is carried in className. A request
 * for tree 99 must throw CodeException with code 4014.
 */
package com.elberex.authorization.usecase

import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.core.services.CodeException
import com.elberex.logIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A6 rules of the group picker: a search lists the groups found with their paths; a tree the server does not know fails with its code. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class GetDropDownGroupUseCaseTest {
    private val useCase get() = BaseApp.getApplication().assembly.getInstance(GetDropDownGroupUseCase::class.java)

    @Test
    fun aSearchShowsPathsAndAnUnknownTreeFails() = runBlocking {
        logIn()
        val found = useCase.execute(GetDropDownGroupUseCase.Arguments(id = 20, parentId = 20, page = 1, query = "os"))
        assertEquals(listOf("Oslo"), found.data.map { it.title })
        // trim() makes the check ignore any whitespace around the path text.
        assertEquals("Region / North", found.data.single().className?.trim())

        val error = assertThrows(CodeException::class.java) {
            // assertThrows takes a plain lambda, so the suspending call needs its own runBlocking
            // inside it.
            runBlocking { useCase.execute(GetDropDownGroupUseCase.Arguments(id = 99, parentId = 99, page = 1, query = "")) }
        }
        assertEquals(4014, error.code)
    }
}
