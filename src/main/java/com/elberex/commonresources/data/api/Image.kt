package com.elberex.commonresources.data.api

import java.io.Serializable

/** A picture on the server (e.g. the company's logo), kept with the data that shows it. */
class Image : Serializable
