/*
 * Shows the remaining seconds on the button once a second, then turns it back into an active
 * request button. The count lives in the screen's resendTime, so the screen can read it while the
 * countdown runs.
 */
package com.elberex.authorization.screens.verification.code

import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.elberex.authorization.R
import kotlinx.coroutines.delay

/**
 * Counts [seconds] down on the resend [button] of [screen], one a second; then the button asks
 * for a new code again.
 */
internal suspend fun resendCountdown(seconds: Long, screen: CodeScreen, button: TextView) {
    // Negative values become 0, which skips the loop; 2 shows 2, then 1, then the request text.
    screen.resendTime = seconds.coerceAtLeast(0).toInt()
    while (screen.resendTime > 0) {
        button.text = button.context.getString(R.string.auth_restore_password_text_email_time_text, screen.resendTime)
        delay(1000)
        screen.resendTime--
    }
    button.setText(R.string.auth_recover_get_new_code_button)
    button.isEnabled = true
    button.isClickable = true
    TextViewCompat.setTextAppearance(button, R.style.TextSecondary)
}
