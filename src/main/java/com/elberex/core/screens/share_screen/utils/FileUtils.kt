/*
 * Helpers that copy a file with overwrite and that take the text after the last slash, or the
 * extension after the last dot.
 */
package com.elberex.core.screens.share_screen.utils

import java.io.File

fun copy(from: String, to:String) = File(from).copyTo(File(to), true).exists()
fun getFileNameFromPath(path: String): String {
    return path.substring(path.lastIndexOf("/") + 1)
}
fun getFileExtension(file: File?): String {
    try {
        if (file != null && file.exists()) {
            val name = file.name
            // The dot is kept, so "notes.txt" gives ".txt"; for a name with no dot, substring(-1)
            // throws and the catch returns "".
            return name.substring(name.lastIndexOf("."))
        }
    } catch (e: Exception) {
        return ""
    }
    return ""
}
