package com.elberex.common_utils.navigation

/**
 * A navigation request that only one module's router knows; that router's navigate handles it.
 */
abstract class LegacyNavigation : Navigation()
