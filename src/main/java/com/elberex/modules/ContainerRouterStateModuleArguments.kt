package com.elberex.modules

/**
 * Opens a container module with the modules it showed before (their ids, first to last).
 */
class ContainerRouterStateModuleArguments(val state: List<Int>) : ModuleArguments()
