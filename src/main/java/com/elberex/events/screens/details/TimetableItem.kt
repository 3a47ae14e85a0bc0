package com.elberex.events.screens.details

/** The timetable section (Markdown). */
class TimetableItem(val schedule: String)
