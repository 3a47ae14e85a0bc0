/*
 * Reads the last account with its login and password decrypted by CipherService, and saves an
 * account by passing every value straight to UserStorage.
 */
package com.elberex.core.data.user

import com.elberex.core.services.CipherService
import javax.inject.Inject

/** The account of the last login in the current company, as [UserStorage] keeps it. */
class UserAccountManager @Inject constructor(
    private val userStorage: UserStorage,
    private val cipherService: CipherService
) {
    /**
     * Built anew on every read, so it always reflects what storage holds at that moment.
     */
    val lastAccount: UserAccount
        get() = userStorage.getLastAccount().let {
            UserAccount(it.id, decrypt(it.login), decrypt(it.password), it.savePassword, it.useBiometricAuth)
        }

    fun saveAccount(id: Int, login: String, password: String, isSavePasswordCheckBox: Boolean, useBiometricAuth: Boolean?) {
        userStorage.setAccount(id, login, password, isSavePasswordCheckBox, useBiometricAuth)
    }

    /**
     * A null decrypt result becomes an empty string; the decrypted bytes are read as UTF-8.
     */
    private fun decrypt(value: String): String = cipherService.decrypt(value)?.toString(Charsets.UTF_8).orEmpty()
}
