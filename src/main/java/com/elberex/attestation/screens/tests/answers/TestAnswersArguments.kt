package com.elberex.attestation.screens.tests.answers

import com.elberex.screens.ScreenArguments

/** The answers to test [id] (the best attempt's when [best], else the last one's), from question [position] on. */
class TestAnswersArguments(val id: Int, val best: Boolean, val position: Int) : ScreenArguments
