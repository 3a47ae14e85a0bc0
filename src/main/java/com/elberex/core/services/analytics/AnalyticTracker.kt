/*
 * The contract that the analytics manager forwards every action and its attributes to.
 */
package com.elberex.core.services.analytics

/** A mobile service's analytics: where the app's analytics actions are sent. */
interface AnalyticTracker {
    fun sendAction(name: String, vararg attributes: Attribute)
}
