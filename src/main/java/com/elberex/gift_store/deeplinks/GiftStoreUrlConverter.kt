/*
 * Registers a URL converter for app type "shop" whose convert returns null for every url.
 */
package com.elberex.gift_store.deeplinks

import com.elberex.core.parser.ApplicationState
import com.elberex.core.parser.Url
import com.elberex.core.parser.UrlConverter

/**
 * The gift store module (app type "shop"): its links open the module's root.
 */
class GiftStoreUrlConverter : UrlConverter("shop") {
    override fun convert(url: Url, state: ApplicationState): Url? = null
}
