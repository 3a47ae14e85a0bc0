/*
 * Wraps a stored test with its questions and options so it can serve as TestCommon. id and scores
 * are read from the wrapped test on every access, while questions and options stay as passed in.
 */
package com.elberex.attestation.data.beans

import com.elberex.attestation.data.db.tests.Test
import com.elberex.attestation.data.db.tests.TestQuestion
import com.elberex.finaltest.data.common.Option
import com.elberex.finaltest.data.common.TestCommon

/** A test as it is taken: the stored [test], its [questions] in order, and each question's [options] by its id. */
class FullTest(
    val test: Test,
    override val questions: List<TestQuestion>,
    val options: Map<Int, List<Option>>
) : TestCommon {
    override val id: Int
        get() = test.id

    override val scores: Int
        get() = test.scores
}
