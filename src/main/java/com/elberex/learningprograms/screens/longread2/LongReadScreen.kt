package com.elberex.learningprograms.screens.longread2

import com.elberex.core.experemental.screens.AndroidScreen
import com.elberex.screens.ScreenArguments

/**
 * A longread material. Placeholder that shows nothing until its view model and pages join it
 * (learning programs, part 2).
 */
class LongReadScreen : AndroidScreen() {
    /** Longread material [id] titled [title], in download state [downloadStatus]. */
    class Arguments(val id: Int, val title: String, val downloadStatus: String) : ScreenArguments
}
