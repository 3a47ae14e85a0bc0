package com.elberex.core.services

/** The server is down for maintenance (error code 1000). */
class MaintenanceException(message: String? = null) : Exception(message)
