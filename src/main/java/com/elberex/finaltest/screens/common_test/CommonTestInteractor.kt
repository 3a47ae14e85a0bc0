/*
 * Abstract data operations of one test attempt. getTest loads the test and incrementTurnsCount
 * numbers the attempt. startSession begins it, and endSessionOnce or endSession finish it with the
 * answers keyed by question id.
 */
package com.elberex.finaltest.screens.common_test

import com.elberex.finaltest.data.common.McqOptionItem
import com.elberex.finaltest.data.common.TestCommon
import com.elberex.screens.types.base.interactor.Interactor

/**
 * The data side of taking a test: the test, the turns the user has used, and an attempt's start
 * and end with the answers given ([McqOptionItem]s by question id).
 */
abstract class CommonTestInteractor : Interactor() {

    abstract fun getTest(testId: Int): TestCommon

    /** The number of this attempt (the turns used so far, plus one). */
    abstract fun incrementTurnsCount(testID: Int): Int

    /**
     * Begins the attempt for testID; endSessionOnce or endSession is its matching end.
     */
    abstract fun startSession(testID: Int)

    /** Ends the attempt once (storing it when [save]), then tells [listener]; later calls do nothing. */
    abstract fun endSessionOnce(
        save: Boolean,
        test: TestCommon,
        userAnswers: Map<Int, List<McqOptionItem>>,
        currentTurn: Int,
        listener: OnEndSessionListener
    )

    /** Stores the attempt [currentTurn] with [userAnswers]. */
    abstract fun endSession(test: TestCommon, userAnswers: Map<Int, List<McqOptionItem>>, currentTurn: Int)
}
