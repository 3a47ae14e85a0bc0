package com.elberex.dataset

/** Two values handed on together. */
data class Pair<out A, out B>(val first: A, val second: B)
