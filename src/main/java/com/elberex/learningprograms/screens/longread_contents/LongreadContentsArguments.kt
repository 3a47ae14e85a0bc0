package com.elberex.learningprograms.screens.longread_contents

import com.elberex.screens.ScreenArguments

/** The contents of longread material [id] whose pages are [uuid]. */
class LongreadContentsArguments(val id: Int, val uuid: String) : ScreenArguments
