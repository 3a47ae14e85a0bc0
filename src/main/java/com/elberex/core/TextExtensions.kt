/*
 * Helpers to strip or build Markdown links, and a plain function that shows Markdown in a
 * TextView.
 */
package com.elberex.core

import android.widget.TextView

/**
 * Group 1 is the title (no ']'), group 2 the url (no ')'). For example "see [Guide](page1)"
 * becomes "see page1".
 */
private val MARKDOWN_LINK = Regex("\\[([^\\]]*)]\\(([^)]*)\\)")

/** [text] with every Markdown link `[title](url)` replaced by its bare url; null gives "". */
fun removeMarkDownLinks(text: String?): String = text.orEmpty().replace(MARKDOWN_LINK) { it.groupValues[2] }.trim()

/** A Markdown link to [link] titled [text]: `[text](link)`. */
fun makeLink(text: String, link: String): String = "[$text]($link)"

/** Shows the Markdown [text] in [textView] (see [TextView.toMarkDown]). */
fun toMarkDown(textView: TextView, text: String?) = textView.toMarkDown(text)
