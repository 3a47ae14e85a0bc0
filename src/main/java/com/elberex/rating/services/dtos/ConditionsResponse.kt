/*
 * Wraps the conditions text in the server's success envelope.
 */
package com.elberex.rating.services.dtos

/** How points of a rating are earned (text). */
class ConditionsResponse(val success: Success) {
    class Success(val conditions: String = "")
}
