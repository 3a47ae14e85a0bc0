package com.elberex.core.data.api

/** One entry of the user's profile card: a field's name ([key]) and the user's [value]. */
class KeyValue(val key: String, val value: String)
