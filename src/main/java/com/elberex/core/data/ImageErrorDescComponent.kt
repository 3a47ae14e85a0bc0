package com.elberex.core.data

import com.elberex.core.view.image.ErrorDesc

/** What to show instead of the item's picture when it is missing or fails to load. */
class ImageErrorDescComponent(val errorDesc: ErrorDesc) : Component
