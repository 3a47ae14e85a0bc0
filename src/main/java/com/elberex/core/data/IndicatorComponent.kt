package com.elberex.core.data

/** The state of a row: "positive", "negative", "locked"... */
class IndicatorComponent(val status: String) : Component
