package com.elberex.core.data

/** The text the user typed into the field. */
class UserInputComponent(var input: String?) : Component
