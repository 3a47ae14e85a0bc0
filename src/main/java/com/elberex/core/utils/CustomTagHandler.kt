/*
 * Renders HTML bullet and numbered lists as plain text inside an Editable during Html parsing.
 * customizeListTags first renames ul, ol and li to custom names, so that Html passes them to
 * handleTag instead of treating them itself. handleTag keeps a stack of the open lists. Each list
 * item appends a bullet or the next number of its innermost list.
 */
package com.elberex.core.utils

import android.text.Editable
import android.text.Html
import com.elberex.core.utils.CustomTagHandler.TagData.Tag
import org.xml.sax.XMLReader
import java.util.Stack

class CustomTagHandler : Html.TagHandler {

    /**
     * Holds one entry per list that is currently open. The top entry is the innermost list, the
     * one that receives the next item.
     */
    val stackTags = Stack<TagData>()

    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
        if (Tag.isUL(tag)) {
            if (opening)
                // Records nesting depth as the stack size plus one. For example, a ul opened
                // inside an ol gets countTabs 2.
                stackTags.push(TagData(Tag.UL, stackTags.size + 1))
            else
                stackTags.pop()
        }

        if (Tag.isOL(tag)) {
            if (opening)
                stackTags.push(TagData(Tag.OL, stackTags.size + 1))
            else
                stackTags.pop()
        }

        if (Tag.isLI(tag) && opening) {
            // An li outside any list finds an empty stack, and then nothing is appended.
            val tagData: TagData? = if (!stackTags.empty()) stackTags.peek() else null
            tagData?.let {
                var contentTabs = ""
                for (i in 0..tagData.countTabs)
                    contentTabs += TAB

                if (tagData.tag == Tag.OL)
                    // Each list has its own counter, so numbering restarts in every ol. For
                    // example, the second item of a list appends "\n2. ".
                    output.append(writeNumberMarker(tagData.incrementCountNumberMarker()))

                if (tagData.tag == Tag.UL)
                    output.append(MARKER)
            }
        }
    }

    fun writeNumberMarker(number: Int): String {
        return String.format(NUMBER_MARKER_PATTERN, number)
    }

    class TagData(val tag: Tag, val countTabs: Int, var countNumberMarker: Int = 0) {

        fun incrementCountNumberMarker(): Int {
            return ++countNumberMarker;
        }

        enum class Tag(val tag: String) {
            OL("my_ol"),
            UL("my_ul"),
            LI("my_li"),
            OTHER("");

            companion object {
                fun isUL(tag: String): Boolean {
                    return valueOf(tag) == UL
                }

                fun isOL(tag: String): Boolean {
                    return valueOf(tag) == OL
                }

                fun isLI(tag: String): Boolean {
                    return valueOf(tag) == LI
                }

                fun isOTHER(tag: String): Boolean {
                    return valueOf(tag) == OTHER
                }

                /**
                 * Any tag that is not one of the three custom names maps to OTHER instead of
                 * throwing.
                 */
                fun valueOf(tag: String): Tag {
                    return when (tag) {
                        OL.tag -> OL
                        UL.tag -> UL
                        LI.tag -> LI
                        else -> OTHER
                    }
                }
            }

        }
    }

    companion object {
        const val TAB = "\t"
        const val MARKER = "\n\u2022 "
        const val NUMBER_MARKER_PATTERN = "\n%d. "

        /**
         * Null input gives an empty string. Only the opening "<ul", "<ol" and "<li" prefixes are
         * replaced, so any attributes after the tag name stay in place.
         */
        fun customizeListTags(html: String?): String {
            if (html == null) return ""

            return html.replace("<ul", "<${Tag.UL.tag}", false)
                    .replace("</ul>", "</${Tag.UL.tag}>", false)
                    .replace("<ol", "<${Tag.OL.tag}", false)
                    .replace("</ol>", "</${Tag.OL.tag}>", false)
                    .replace("<li", "<${Tag.LI.tag}", false)
                    .replace("</li>", "</${Tag.LI.tag}>", false)
        }
    }
}
