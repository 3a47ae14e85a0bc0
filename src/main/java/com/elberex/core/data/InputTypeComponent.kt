package com.elberex.core.data

/** The kind of input field ("form"...). */
class InputTypeComponent(val type: String?) : Component
