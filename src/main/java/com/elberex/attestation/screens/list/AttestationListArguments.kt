package com.elberex.attestation.screens.list

import com.elberex.screens.ScreenArguments

/** The root list of module [moduleId]: its competency tests when [isCompetencies], else its tests by level. */
class AttestationListArguments(val moduleId: Int, val isCompetencies: Boolean) : ScreenArguments
