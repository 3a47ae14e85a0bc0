package com.elberex.events.screens.details

/** The server refused a sign-up or sign-off with [code] (9000 full, 9001 already in, 9002 closed, 9003 not in). */
class EventException(val code: Int) : Exception("Event error $code")
