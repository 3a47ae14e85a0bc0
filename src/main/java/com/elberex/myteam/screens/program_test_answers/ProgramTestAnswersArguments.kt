package com.elberex.myteam.screens.program_test_answers

import com.elberex.screens.ScreenArguments

/** The results of [userId] in the test [testId], as [managerId] sees them. */
class ProgramTestAnswersArguments(val testId: Int, val userId: Int, val managerId: Int) : ScreenArguments
