/*
 * Builds a flag emoji from a locale's country code, or from its language code when there is no
 * country. It also offers a capitalize helper for strings.
 */
package com.elberex.core

import java.util.Locale

/**
 * The flag emoji of the locale's country (of its language when it names no country): each letter
 * of the code becomes its regional indicator symbol, e.g. "en-US" gives the US flag.
 */
fun Locale.getFlag(): String =
    country.ifEmpty { language }.uppercase(Locale.ROOT).filter { it in 'A'..'Z' }
        .fold(StringBuilder()) { flag, letter -> flag.appendCodePoint(REGIONAL_INDICATOR_A + (letter - 'A')) }
        .toString()

/** Same as [getFlag]. */
val Locale.flag: String
    /**
     * The JVM name flag keeps this getter from clashing with the getFlag function, which has the
     * same signature.
     */
    @JvmName("flag") get() = getFlag()

/** The string with its first letter in upper case ("русский" gives "Русский"). */
fun String.capitalize(): String = replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }

/**
 * Letters map in order from this code point: "US" becomes the indicator for A plus 20, then A plus
 * 18.
 */
private const val REGIONAL_INDICATOR_A = 0x1F1E6
