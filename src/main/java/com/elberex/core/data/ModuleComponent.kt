package com.elberex.core.data

/** The module the item belongs to. */
class ModuleComponent(val moduleId: Int, val moduleName: String?) : Component
