package com.elberex.core.services

import com.elberex.downloadable.Downloadable

/** Content that comes in several qualities ("hd", "sd"), downloaded in one of them. */
interface QualityDownloadable : Downloadable {
    /** The quality this one is downloaded in. */
    val quality: String

    /** The qualities the content comes in, best first. */
    val qualities: List<String>

    /** This content to download in [quality]. */
    fun getForQuality(quality: String): Downloadable

    /** The bytes the content takes in [quality]. */
    fun getSize(quality: String): Long

    /** Sets the quality the content is downloaded in; null keeps the one it has. */
    fun setQuality(quality: String?)

    /** The content in [quality]; null when it does not come in it. */
    fun getQualityContent(quality: String): Downloadable?
}
