package com.elberex.core.data

/** A moment in milliseconds. */
class TimestampComponent(val timeMs: Long) : Component
