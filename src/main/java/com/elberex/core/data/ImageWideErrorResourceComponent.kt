package com.elberex.core.data

import com.elberex.commonresources.data.api.ApiFile

/** The wide picture [url] and the drawable shown when there is none or it fails to load. */
class ImageWideErrorResourceComponent(val url: ApiFile?, val errorRes: Int) : Component
