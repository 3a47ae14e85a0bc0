package com.elberex.screens.android

/**
 * Marks a screen drawn over the previous one (a sheet), which stays visible below it;
 * [save] keeps the screen when its state is saved.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class IsTransparentScreen(val save: Boolean = false)
