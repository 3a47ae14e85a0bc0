package com.elberex.authorization.screens.verification.code

import com.elberex.screens.ScreenArguments

/** The step [type] ("email", "phone"), the address the code went to, and the step's place in the wizard. */
class CodeArguments(
    val type: String,
    val inputedAdress: String,
    val currentProgress: Int,
    val maxProgress: Int
) : ScreenArguments
