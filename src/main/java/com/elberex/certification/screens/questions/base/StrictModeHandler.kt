package com.elberex.certification.screens.questions.base

import com.elberex.core.di.annotations.TestStrictMode
import javax.inject.Inject

/**
 * Whether tests run in strict mode (the company's setting): a started attempt counts as a turn
 * even when it is left, questions can't be gone back to, and no answer is checked before the end.
 */
class StrictModeHandler @Inject constructor(@TestStrictMode val isStrictMode: Boolean)
