/*
 * Updates the screen once per second, then enables resend: 3 shows 3, 2, 1, and 0 or less enables
 * it at once.
 */
package com.elberex.authorization.screens.restore.input_code

import kotlinx.coroutines.delay

/**
 * Counts [seconds] down on the resend button of [screen], one a second, then enables it.
 */
suspend fun runResendTimer(seconds: Int, screen: InputCodeScreen) {
    for (left in seconds downTo 1) {
        screen.updateResendTime(left)
        delay(1000)
    }
    screen.enableResendButton()
}
