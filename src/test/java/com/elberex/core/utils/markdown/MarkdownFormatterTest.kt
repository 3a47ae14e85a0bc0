/*
 * Checks the markdown helpers: the TextView extension renders markdown as text carrying the
 * project's span classes, the formatter marks list items as numbered or not, the link resolver
 * runs a per-view listener before opening, and the file size helpers pick units. Each test
 * inspects spans and strings rather than drawn output. The @Before step must run first, because it
 * registers the Context that the assembly hands out, and the list test asks the assembly for a
 * MarkdownFormatter.
 */
package com.elberex.core.utils.markdown

import android.content.Context
import android.text.Spanned
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.elberex.core.app.BaseApp
import com.elberex.core.toMarkDown
import com.elberex.core.utils.FileSizeUtils
import com.elberex.core.utils.markdown.spans.ElberexHeadingSpan
import com.elberex.core.utils.markdown.spans.ElberexLinkSpan
import com.elberex.core.utils.markdown.spans.ElberexOrderedListItemSpan
import com.elberex.feather.Provides
import com.elberex.screens.assembly.DependencyContainer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** C26: markdown text helpers: themed spans, numbered lists, link taps; file sizes. */
@RunWith(RobolectricTestRunner::class)
class MarkdownFormatterTest {
    /**
     * Robolectric's application serves both as the parent of the test views and as the Context the
     * assembly provides.
     */
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun provideContext() {
        // The anonymous container exposes one @Provides method, so any Context dependency resolved
        // through the assembly gets this application.
        BaseApp.getApplication().assembly.addDependencyContainer(object : DependencyContainer {
            @Provides
            fun context(): Context = context
        })
    }

    @Test
    fun textViewShowsMarkdownWithThemedSpans() {
        val view = TextView(context)
        view.toMarkDown("# Title\n\nRead [the guide](https://example.org/guide)")

        val text = view.text as Spanned
        // The markdown syntax (the '#', the brackets and the URL) is gone from the visible text.
        // The blank lines between heading and paragraph are dropped before comparing, so only the
        // words are checked.
        assertEquals(listOf("Title", "Read the guide"), text.toString().lines().filter { it.isNotBlank() })
        // single() fails on zero or on several link spans, so the link must yield exactly one
        // span.
        val link = text.getSpans(0, text.length, ElberexLinkSpan::class.java).single()
        assertEquals("https://example.org/guide", link.link)
        // The span covers only the label "the guide", not the word "Read" before it.
        assertEquals("the guide", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString())
        // A single '#' gives a heading span of level 1.
        assertEquals(1, text.getSpans(0, text.length, ElberexHeadingSpan::class.java).single().level)
    }

    @Test
    fun orderedItemsAreNumberedAndBulletsAreNot() {
        val formatter = BaseApp.getApplication().assembly.getInstance(MarkdownFormatter::class.java)
        val ordered = formatter.format("1. one\n2. two")
        val bullets = formatter.format("- one\n- two")

        val numbered = ordered.getSpans(0, ordered.length, ElberexOrderedListItemSpan::class.java)
        // Both the "1." items and the "-" items produce ElberexOrderedListItemSpan; only
        // isNumbered() tells them apart, true for each ordered item and false for each bullet.
        assertEquals(listOf(true, true), numbered.map { it.isNumbered() })
        assertEquals(listOf(false, false), bullets.getSpans(0, bullets.length, ElberexOrderedListItemSpan::class.java).map { it.isNumbered() })
    }

    @Test
    fun linkTapTellsTheViewListenerThenOpensTheLink() {
        val events = mutableListOf<String>()
        // The opener lambda records every link that is opened, whichever view it came from.
        val resolver = ElberexLinkResolver { events += "open $it" }
        val view = TextView(context)
        // The listener is bound to this view only; the second TextView below has none.
        resolver.addLinkListener(view) { events += "listener $it" }

        resolver.resolve(view, "https://example.org")
        resolver.resolve(TextView(context), "https://other.org")

        // For the registered view the listener is told first and the link is still opened
        // afterwards; a view without a listener goes straight to opening.
        assertEquals(listOf("listener https://example.org", "open https://example.org", "open https://other.org"), events)
    }

    @Test
    fun fileSizesUseDecimalOrBinaryUnits() {
        // The advertised form divides by 1000, so 1500 gives 1.5 KB; the plain form divides by
        // 1024, so 1536 gives 1.5 KB as well.
        assertEquals("1.5 KB", FileSizeUtils.readableFileSizeAdvertised(1500))
        assertEquals("1.5 KB", FileSizeUtils.readableFileSize(1536))
        // A caller can pass its own unit list; 2,000,000 divided by 1000 twice is exactly 2, shown
        // without a decimal.
        assertEquals("2 MB", FileSizeUtils.readableFileSizeAdvertised(2_000_000, listOf("B", "KB", "MB")))
        // Zero bytes stays in the first unit.
        assertEquals("0 B", FileSizeUtils.readableFileSize(0))
    }
}
