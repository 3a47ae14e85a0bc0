package com.elberex.modules

/**
 * The saved history of modules above the root: their ids, first to last.
 */
class ModuleRouterState(val moduleIds: List<Int>)
