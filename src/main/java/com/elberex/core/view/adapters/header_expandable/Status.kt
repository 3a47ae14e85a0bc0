package com.elberex.core.view.adapters.header_expandable

/** The section of a material in a user's rating details. */
enum class Status { NOT_STARTED, FAIL, SUCCESS }
