package com.elberex.core.services.configuration.data

import java.io.Serializable

/** Self-registration: [isRegistrationAvailable] is 1 when users may register themselves. */
class RegistrationDto(val isRegistrationAvailable: Int) : Serializable
