package com.elberex.tasks.data.api.response

/** The server's clock, Unix milliseconds. */
class TimeDto(val timestamp: Long)
