package com.elberex.core.data

/** How many new items are inside this one. */
class IsNewCountComponent(var count: Int) : Component
