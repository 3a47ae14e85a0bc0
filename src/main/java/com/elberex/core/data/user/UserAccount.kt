package com.elberex.core.data.user

/**
 * The account the user last logged in with on this device: its login and password (as kept for a
 * next login), whether the password is kept ([isSavePasswordCheckBox]) and whether the user logs
 * in with biometrics ([useBiometricAuth]; null: never chosen).
 */
class UserAccount(
    val id: Int,
    val login: String,
    val password: String,
    val isSavePasswordCheckBox: Boolean,
    val useBiometricAuth: Boolean?
)
