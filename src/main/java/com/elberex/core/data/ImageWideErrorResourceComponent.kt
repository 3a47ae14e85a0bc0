package com.elberex.core.data

import com.elberex.commonresources.data.api.Image

/** The wide picture [url] and the drawable shown when there is none or it fails to load. */
class ImageWideErrorResourceComponent(val url: Image?, val errorRes: Int) : Component
