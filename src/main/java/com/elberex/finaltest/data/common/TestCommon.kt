/*
 * Read-only view of a test that the shared test-taking code works with.
 */
package com.elberex.finaltest.data.common

import com.elberex.attestation.data.db.tests.TestQuestion

/** A test as it is taken: its id, the points of each question ([scores]) and its questions. */
interface TestCommon {
    val id: Int
    val scores: Int
    val questions: List<TestQuestion>
}
