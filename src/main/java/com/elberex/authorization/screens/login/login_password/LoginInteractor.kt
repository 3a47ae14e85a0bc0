/*
 * Adds the password login and the saving of the account to the shared login operations.
 */
package com.elberex.authorization.screens.login.login_password

import com.elberex.authorization.screens.login.CommonLoginInteractor
import com.elberex.core.di.CompanyIdProvider
import com.elberex.core.services.auth.AuthInteractor
import javax.inject.Inject

/** Logs in with a login and password (through the app's [AuthInteractor]). */
class LoginInteractor @Inject constructor() : CommonLoginInteractor() {

    /** False when the server refused the login or password. Runs the request on this thread. */
    fun login(login: String, password: String): Boolean {
        // The old session is cleared first, so a refused login leaves no earlier session behind.
        clearLoginData()
        return assembly.getInstance(AuthInteractor::class.java)
            .loginIfNeeded(authStorage, login, password, assembly.getInstance(CompanyIdProvider::class.java).get())
    }

    /** Remembers the account (its login and password, for a biometric login later). */
    fun saveAccount(login: String, password: String) {
        // Stored under the current user's id, with the save flag set and the user's
        // useBiometricAuth kept as it was.
        userStorage.setAccount(userStorage.user.id, login, password, true, userStorage.user.useBiometricAuth)
    }
}
