/*
 * Makes one span per list item for Markwon, telling ordered items from bullets by the render
 * props.
 */
package com.elberex.core.utils.markdown.spans

import io.noties.markwon.MarkwonConfiguration
import io.noties.markwon.RenderProps
import io.noties.markwon.SpanFactory
import io.noties.markwon.core.CoreProps

/** List items: numbered items carry their number ("1."), bullet items none. */
class ElberexListItemSpanFactory(private val theme: ElberexMarkwonTheme) : SpanFactory {
    override fun getSpans(configuration: MarkwonConfiguration, props: RenderProps): Any {
        // require insists that the renderer set the prop; the third item of an ordered list gives
        // "3.".
        val number = if (CoreProps.LIST_ITEM_TYPE.require(props) == CoreProps.ListItemType.ORDERED) {
            "${CoreProps.ORDERED_LIST_ITEM_NUMBER.require(props)}."
        } else {
            null
        }
        // Bullet items also get this span class, with a null number.
        return ElberexOrderedListItemSpan(theme, number)
    }
}
