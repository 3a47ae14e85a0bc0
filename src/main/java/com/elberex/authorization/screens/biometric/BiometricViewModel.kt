/*
 * Rewrites the last stored account with only its biometric flag changed.
 */
package com.elberex.authorization.screens.biometric

import com.elberex.core.data.user.UserAccountManager
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel

/** Keeps the user's choice of logging in by biometrics next time, on the stored account (as the settings do). */
class BiometricViewModel(private val accountManager: UserAccountManager) : ElberexViewModel() {
    fun setUsages(use: Boolean) {
        val account = accountManager.lastAccount
        // Every other field is passed back as it was read, so only the biometric choice differs.
        accountManager.saveAccount(account.id, account.login, account.password, account.isSavePasswordCheckBox, use)
    }
}
