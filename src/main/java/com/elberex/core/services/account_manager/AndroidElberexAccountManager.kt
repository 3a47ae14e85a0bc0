package com.elberex.core.services.account_manager

/**
 * The app's accounts in Android's account storage named [storage].
 */
class AndroidElberexAccountManager(private val storage: String) : ElberexAccountManager
