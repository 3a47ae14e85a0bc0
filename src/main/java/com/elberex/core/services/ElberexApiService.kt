package com.elberex.core.services

/**
 * The app's services, as the features see them.
 */
interface ElberexApiService
