/*
 * Outcome of checking a navigation, given either by an operator or by the command itself.
 */
package com.elberex.router.navigation

enum class NavigationResult {
    /** The navigation may go on. */
    Ok,
    /** An operator keeps the command from running. */
    Stop,
    /** The command can't run with this navigation. */
    Refused
}
