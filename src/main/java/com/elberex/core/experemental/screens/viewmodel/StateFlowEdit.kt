package com.elberex.core.experemental.screens.viewmodel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/** Replaces the value with [block] applied to it (atomically). */
fun <T> MutableStateFlow<T>.edit(block: T.() -> T) = update { it.block() }
