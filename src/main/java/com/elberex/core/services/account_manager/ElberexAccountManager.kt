package com.elberex.core.services.account_manager

/**
 * The device accounts of the app.
 */
interface ElberexAccountManager
