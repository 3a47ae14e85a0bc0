/*
 * Wraps the ratings list in the server's success envelope.
 */
package com.elberex.core.data

/** The server's answer with the company's ratings. */
class RatingsResponse(val success: Success) {
    class Success(val ratings: List<RatingsDto> = emptyList())
}
