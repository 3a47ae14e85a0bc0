package com.elberex.core.screens.profile

/**
 * Opens the profile module from other modules.
 */
interface ProfileModuleLauncher
