package com.elberex.core.services

/** The server no longer serves this app version (HTTP 426): the app must be updated. */
class UpdateException : Exception()
