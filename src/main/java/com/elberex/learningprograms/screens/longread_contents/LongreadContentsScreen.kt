package com.elberex.learningprograms.screens.longread_contents

import com.elberex.core.experemental.screens.AndroidScreen

/**
 * The contents of a longread (LongreadContentsArguments). Placeholder that shows nothing until
 * the longread screens join it (learning programs, part 2).
 */
class LongreadContentsScreen : AndroidScreen()
