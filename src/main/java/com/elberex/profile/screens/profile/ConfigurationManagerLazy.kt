package com.elberex.profile.screens.profile

import com.elberex.core.app.BaseApp
import com.elberex.core.services.configuration.ConfigurationManager

/**
 * Looked up in the application assembly on first access, then reused.
 */
internal val configurationManager by lazy { BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java) }
