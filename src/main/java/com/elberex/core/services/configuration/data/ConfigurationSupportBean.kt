package com.elberex.core.services.configuration.data

import java.io.Serializable

/**
 * How the company's support is reached; any of the ways may be missing. [timeDelay]: within how
 * many hours support answers a message.
 */
class ConfigurationSupportBean(
    val phone: String?,
    val mail: String?,
    val faq: String?,
    val telegram: String?,
    val intercomKey: String?,
    val intercomAppId: String?,
    val timeDelay: Int = 0,
) : Serializable
