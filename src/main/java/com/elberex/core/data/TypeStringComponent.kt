package com.elberex.core.data

/** The kind of item or action, by name ("delete", "hd"...). */
class TypeStringComponent(val type: String?) : Component
