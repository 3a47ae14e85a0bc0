/*
 * Holds a module's id, name and material content types; name and contentTypes only read the
 * constructor values back.
 */
package com.elberex.myteam.data.models

/** A module whose materials a manager follows, with the content types of its materials. */
data class MaterialModuleModel(val moduleId: Int, val moduleName: String, val refTypes: List<String>) {
    val name: String get() = moduleName
    val contentTypes: List<String> get() = refTypes
}
