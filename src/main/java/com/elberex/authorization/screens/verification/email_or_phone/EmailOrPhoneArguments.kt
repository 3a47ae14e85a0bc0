package com.elberex.authorization.screens.verification.email_or_phone

import com.elberex.screens.ScreenArguments

/** The step [type] ("email", "phone") and its place in the wizard. */
class EmailOrPhoneArguments(val type: String, val currentProgress: Int, val maxProgress: Int) : ScreenArguments
