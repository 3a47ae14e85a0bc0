package com.elberex.core.services.configuration.data

import java.io.Serializable

/** The company itself: its [name]. */
class ConfigurationCompanyBean(val name: String?) : Serializable
