package com.elberex.screens.assembly

/**
 * A set of [com.elberex.feather.Provides] methods, added to the [Assembly].
 */
interface DependencyContainer
