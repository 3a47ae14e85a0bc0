/*
 * A single-method interface, so a lambda can supply the rule.
 */
package com.elberex.authorization.services

/**
 * Gives the [UpdateRule] the app follows.
 */
fun interface UpdateRuleProvider {
    fun getRule(): UpdateRule
}
