package com.elberex.authorization.data.models

import androidx.annotation.DrawableRes

/**
 * A row of the login help list: [type] is "password", "phone", "chat", "email", "faq",
 * "telegram", or "text" for a title row; [description] is the contact (number, address, link).
 */
class SupportItemModel(
    val type: String,
    val name: String,
    val description: String,
    @DrawableRes val imageRes: Int,
    val count: Int? = null
)
