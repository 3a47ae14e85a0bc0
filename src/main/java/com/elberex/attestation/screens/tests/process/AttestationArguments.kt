package com.elberex.attestation.screens.tests.process

import com.elberex.screens.ScreenArguments

/** Taking test [id]. */
class AttestationArguments(val id: Int) : ScreenArguments
