package com.elberex.events.screens.details

/** The description section (Markdown). */
class DescriptionItem(val description: String)
