package com.elberex.modules

import com.elberex.core.parser.Deeplink

/**
 * The arguments a module is opened with: the deeplink to the screens it opens first, if any.
 */
open class ModuleArguments(val deeplink: Deeplink? = null)
