package com.elberex.core.data

/** The check state of a node of a multi-select tree: chosen, not chosen, or some of its children chosen. */
enum class FilterState { CHECKED, UNCHECKED, PARTIAL }
