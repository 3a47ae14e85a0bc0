package com.elberex.core.screens

/**
 * Marks a screen whose view is an [InfinityPagerView]: its presenter gives it the pages, and may
 * mark their tabs as having new items.
 */
interface InfinityPagerAndroidScreen
