/*
 * Holds one Gson that matches camelCase fields to snake_case keys; for example, the field
 * unblockText reads the key unblock_text.
 */
package com.elberex.core.module

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import javax.inject.Inject

/**
 * Reads a module's default settings (the configuration's map) into a settings class: the map is
 * written out and read back with [gson] (snake_case names).
 */
class ModuleSettingsParser @Inject constructor() {
    val gson: Gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
}
