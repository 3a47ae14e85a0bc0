/*
 * Gives a module its label and drawer icon, taking the title from the company configuration when
 * one is set.
 */
package com.elberex.core.module

import android.content.Context
import com.elberex.R
import com.elberex.core.app.BaseApp
import com.elberex.core.services.configuration.ConfigurationManager

/**
 * How a module of the configuration shows in the app: its title (the configured one, else
 * [getDefaultTitle]) and its drawer icon.
 */
abstract class ElberexModuleDescription(val id: Int) {

    abstract fun getDefaultTitle(context: Context): String

    open val drawable: Int = R.drawable.ic_icon_placeholder

    /**
     * Looked up on every read. A missing or empty configured title falls back to the default, so
     * the result is never null.
     */
    val title: String?
        get() = BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)
            .getModuleConfiguration(id)?.title?.takeIf { it.isNotEmpty() }
            ?: getDefaultTitle(BaseApp.getApplication())
}
