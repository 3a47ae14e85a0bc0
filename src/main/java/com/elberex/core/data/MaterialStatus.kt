package com.elberex.core.data

/** How far the user got with a material of a results list (a row's status colour). */
enum class MaterialStatus { NOT_PASSED_YET, PASSED, FAILED }
