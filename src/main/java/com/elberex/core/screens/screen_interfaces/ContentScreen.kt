package com.elberex.core.screens.screen_interfaces

/**
 * Marks a screen that shows one piece of content (a material, a certificate, an article).
 */
interface ContentScreen
