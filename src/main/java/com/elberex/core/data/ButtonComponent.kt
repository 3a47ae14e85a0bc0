package com.elberex.core.data

/** The text of a button row. */
class ButtonComponent(val text: String) : Component
