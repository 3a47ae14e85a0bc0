package com.elberex.core.module

/**
 * The app's navigation between modules, for the features that open other modules.
 */
interface ModuleNavigation
