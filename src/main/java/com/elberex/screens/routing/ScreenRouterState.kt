package com.elberex.screens.routing

/**
 * What a module's router keeps of its screens when the app's module history is saved.
 */
open class ScreenRouterState
