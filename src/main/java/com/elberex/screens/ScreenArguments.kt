package com.elberex.screens

/**
 * Marks the arguments a screen is opened with.
 */
interface ScreenArguments
