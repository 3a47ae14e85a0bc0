package com.elberex.tasks.data.api.response

/** Where the answer was started and sent; [sendTime] is the start location's time (Unix seconds). */
class GeoLocationPostDto(
    val sendTime: Long,
    val startLocation: LocationPostDto?,
    val sendLocation: LocationPostDto?,
)
