/*
 * Presents a program's offline packages as one download at a time. The current quality chooses the
 * package behind url, size and type. getForQuality returns a copy in another quality, while
 * setQuality switches this instance in place.
 */
package com.elberex.learningprograms.data

import com.elberex.core.services.QualityDownloadable
import com.elberex.learningprograms.data.db.tables.LearningProgramOffline

/**
 * The offline content of program [id]: one package per quality of [packages], downloaded in
 * [quality]. Each quality is a download of its own ("learning_program_sd_<id>"), so a program is
 * known to be downloaded in the quality its file is in; equal by id and quality.
 */
class LearningProgramDownloadable(
    override val id: Int,
    private val packages: List<LearningProgramOffline>,
    quality: String? = null,
) : QualityDownloadable {

    /**
     * Chosen in this order: the asked quality if a package has it, else sd if one exists, else the
     * first package's quality. For example, with packages [hd] and sd asked, neither of the first
     * two matches, so the result is hd. With no packages at all it is empty.
     */
    override var quality: String =
        quality?.takeIf { q -> packages.any { it.quality == q } } ?: DEFAULT_QUALITY.takeIf { q -> packages.any { it.quality == q } }
        ?: packages.firstOrNull()?.quality.orEmpty()
        private set

    /**
     * The Boolean sort puts hd first. The sort is stable, so the other qualities keep package
     * order.
     */
    override val qualities: List<String> get() = packages.map { it.quality }.sortedByDescending { it == HD_QUALITY }

    override val type: String get() = "${TYPE}_$quality"

    override val url: String? get() = packages.firstOrNull { it.quality == quality }?.url

    override val size: Long get() = getSize(quality)

    override fun getForQuality(quality: String): LearningProgramDownloadable = LearningProgramDownloadable(id, packages, quality)

    override fun getSize(quality: String): Long = packages.firstOrNull { it.quality == quality }?.size ?: 0L

    override fun setQuality(quality: String?) {
        if (quality != null && packages.any { it.quality == quality }) this.quality = quality
    }

    override fun getQualityContent(quality: String): LearningProgramDownloadable? =
        if (packages.any { it.quality == quality }) getForQuality(quality) else null

    /**
     * Packages are left out of equality, so two wrappers of one program in the same quality are
     * equal. hashCode uses the same two fields to stay consistent with equals.
     */
    override fun equals(other: Any?): Boolean = other is LearningProgramDownloadable && other.id == id && other.quality == quality

    override fun hashCode(): Int = 31 * id + quality.hashCode()

    companion object {
        const val TYPE = "learning_program"
        const val DEFAULT_QUALITY = "sd"
        const val HD_QUALITY = "hd"
    }
}
