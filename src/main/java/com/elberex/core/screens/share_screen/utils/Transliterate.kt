/*
 * Walks the trimmed text one character at a time. A lookup of the lower-cased character in the map
 * decides whether it is transliterated, and an upper-case letter capitalises only the first Latin
 * letter of its result.
 */
package com.elberex.core.screens.share_screen.utils

/**
 * Turns a title into a file name in Latin letters: Cyrillic letters are transliterated, other
 * letters, digits, "-" and "." are kept, anything else becomes "_" ("Отчёт 2024" gives "Otchet_2024").
 */
object Transliterate {
    private val cyrillic = mapOf(
        'а' to "a", 'б' to "b", 'в' to "v", 'г' to "g", 'д' to "d", 'е' to "e", 'ё' to "e", 'ж' to "zh",
        'з' to "z", 'и' to "i", 'й' to "y", 'к' to "k", 'л' to "l", 'м' to "m", 'н' to "n", 'о' to "o",
        'п' to "p", 'р' to "r", 'с' to "s", 'т' to "t", 'у' to "u", 'ф' to "f", 'х' to "kh", 'ц' to "ts",
        'ч' to "ch", 'ш' to "sh", 'щ' to "shch", 'ъ' to "", 'ы' to "y", 'ь' to "", 'э' to "e", 'ю' to "yu",
        'я' to "ya"
    )

    fun transliterate(text: String): String = buildString {
        text.trim().forEach { char ->
            val latin = cyrillic[char.lowercaseChar()]
            when {
                // For example, "Щ" gives "Shch" and "щ" gives "shch". "Ъ" and "Ь" add nothing.
                latin != null -> append(if (char.isUpperCase()) latin.replaceFirstChar { it.uppercaseChar() } else latin)
                // Only ASCII letters are kept as they are. Accented or other non-Cyrillic letters
                // fail these range checks and become "_".
                char in 'a'..'z' || char in 'A'..'Z' || char.isDigit() || char == '-' || char == '.' -> append(char)
                else -> append('_')
            }
        }
    }
}
