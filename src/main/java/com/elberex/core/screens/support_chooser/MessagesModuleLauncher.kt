/*
 * A single abstract method, so a lambda can implement it.
 */
package com.elberex.core.screens.support_chooser

/**
 * Opens the contacts of the messages module, when the company has one.
 */
fun interface MessagesModuleLauncher {
    fun launch()
}
