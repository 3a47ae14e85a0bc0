package com.elberex.core.data

/** Marks a downloaded material whose previous status was "need_update". */
object IsPreviousStatusNeedUpdate : Component
