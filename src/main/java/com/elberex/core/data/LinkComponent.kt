package com.elberex.core.data

/** An external link the item opens. */
class LinkComponent(val url: String) : Component
