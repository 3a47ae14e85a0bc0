package com.elberex

import com.elberex.core.module.ModuleNavigation
import com.elberex.modules.ModuleManager

/**
 * The [ModuleNavigation] of the app, over its [ModuleManager].
 */
class ElberexModuleNavigation(val moduleManager: ModuleManager) : ModuleNavigation
