package com.elberex.core.data.user

/**
 * The user's manager, as far as the company tells it.
 */
class Chief(
    val name: String?,
    val email: String?,
    val phone: String?,
)
