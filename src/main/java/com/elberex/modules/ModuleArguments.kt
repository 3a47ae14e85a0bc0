package com.elberex.modules

/**
 * The arguments a module is opened with.
 */
open class ModuleArguments
