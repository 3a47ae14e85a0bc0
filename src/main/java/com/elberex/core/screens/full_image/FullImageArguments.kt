package com.elberex.core.screens.full_image

import com.elberex.commonresources.data.api.Image
import com.elberex.screens.ScreenArguments

/** The image the full-image screen shows. */
class FullImageArguments(val image: Image?) : ScreenArguments
