package com.elberex.core.services.configuration.data

import java.io.Serializable

/** The company's group settings; kept with the configuration. */
class ConfigurationGroupsBean : Serializable
