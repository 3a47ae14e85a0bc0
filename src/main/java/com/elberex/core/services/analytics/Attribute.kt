package com.elberex.core.services.analytics

/**
 * A named value sent along with an analytics action.
 */
data class Attribute(val name: String, val value: String?)
