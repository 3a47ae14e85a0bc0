package com.elberex.authorization.screens.biometric

import com.elberex.core.data.user.UserStorage
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel

/** Keeps the user's choice of logging in by biometrics next time. */
class BiometricViewModel(private val userStorage: UserStorage) : ElberexViewModel() {
    fun setUsages(use: Boolean) {
        userStorage.saveUser(userStorage.user, useBiometric = use)
    }
}
