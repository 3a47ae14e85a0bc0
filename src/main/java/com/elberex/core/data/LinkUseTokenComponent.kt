package com.elberex.core.data

/** An external link; [useTokenIntegration] asks for the user's token to be added. */
class LinkUseTokenComponent(val url: String, val useTokenIntegration: Boolean) : Component
