package com.elberex.core.services.configuration.data

import java.io.Serializable

/** One rule of the company's password policy; kept with the configuration. */
class PasswordPolicyDTO : Serializable
