package com.elberex.screens.android.screenoptions

/**
 * Options of a screen class that its activity applies: [hasActionBar] DISABLED hides the
 * activity's action bar while the screen is shown (the screen brings its own toolbar).
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
annotation class ScreenOptions(val hasActionBar: OptionValue = OptionValue.ENABLED)
