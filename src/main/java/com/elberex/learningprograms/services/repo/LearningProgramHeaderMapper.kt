/*
 * Turns a stored LearningProgram into the ComponentData for a program header screen, attaching one
 * component for each piece of the program's state that applies. Services come from the application
 * assembly when the mapper is built, and map reads them for each program. The order is fixed: id,
 * title and image first, then the optional flags, download and deadline components and a full
 * LearningItemModel. After that, tags chosen through TagsCache, the rating and new flags, and the
 * materials check are appended to the same container.
 */
package com.elberex.learningprograms.services.repo

import android.content.Context
import com.elberex.common_api.data.model.FileModel
import com.elberex.common_api.data.model.ImageModel
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.DownloadableComponent
import com.elberex.core.data.HasMaterialsComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageWideErrorResourceComponent
import com.elberex.core.data.InRatingComponent
import com.elberex.core.data.IsFavoriteComponent
import com.elberex.core.data.IsNecessarilyComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.IsOfflineComponent
import com.elberex.core.data.ItemComponent
import com.elberex.core.data.StatusWithTextComponent
import com.elberex.core.data.TagComponent
import com.elberex.core.data.TagListComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.providers.DeadlineProvider
import com.elberex.core.providers.ErrorDescProvider
import com.elberex.core.services.repository.Mapper
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.downloadable.Downloadable
import com.elberex.learningprograms.LearnProgramContextInteractorService
import com.elberex.learningprograms.data.db.tables.LearningProgram
import com.elberex.learningprograms.data.models.LearningItemModel
import com.elberex.learningprograms.services.StatusMaterialProvider
import com.elberex.learningprograms.services.TagsCache
import com.elberex.learningprograms.ui.DetailedDeadlineStringProvider
import com.elberex.core.services.QualityDownloadable

internal class LearningProgramHeaderMapper : Mapper<LearningProgram, ComponentData> {

    /**
     * Each field is resolved from the application assembly when the mapper is constructed, so the
     * assembly must already provide these services by then.
     */
    private val contextService = BaseApp.getApplication().assembly.getInstance(LearnProgramContextInteractorService::class.java)
    private val errorDescProvider = BaseApp.getApplication().assembly.getInstance(ErrorDescProvider::class.java)
    private val tagsCache = BaseApp.getApplication().assembly.getInstance(TagsCache::class.java)
    private val deadlineProvider = BaseApp.getApplication().assembly.getInstance(DeadlineProvider::class.java)
    private val statusMaterialProvider = BaseApp.getApplication().assembly.getInstance(StatusMaterialProvider::class.java)
    private val elberexTimeHandler by lazy { BaseApp.getApplication().assembly.getInstance(ElberexTimeHandler::class.java) }
    private val context by lazy { BaseApp.getApplication().assembly.getInstance(Context::class.java) }
    /**
     * Built eagerly in the initializer, so reading context and elberexTimeHandler here forces both
     * lazy delegates at construction time.
     */
    private val deadlineStringProvider = DetailedDeadlineStringProvider(context, elberexTimeHandler)

    /**
     * Flags and optional parts are only added when their condition holds, so an absent component
     * means the property is false, empty or zero, not unknown.
     */
    override fun map(from: LearningProgram): ComponentData {
        val data = ComponentData().apply {
            this += IdComponent(from.id)
            this += TitleComponent(from.name)

            if (from.description.isNotEmpty()) {
                this += DescriptionComponent(from.description)
            }

            this += ImageWideErrorResourceComponent(
                url = from.imageWide,
                errorRes = errorDescProvider.getProgramStubResource()
            )

            if (from.isRequired) {
                this += IsNecessarilyComponent
            }

            if (from.isFavorite) {
                this += IsFavoriteComponent
            }

            // A null downloadable, or one whose size is zero or less, adds neither the download
            // nor the offline component.
            from.downloadable?.let { downloadable ->
                if (downloadable.size > 0) {
                    // The quality is set on the program's own downloadable object before it is
                    // wrapped, so the change stays on `from` after mapping.
                    downloadable.setQuality(getDownloadedQuality(downloadable))
                    this += DownloadableComponent(downloadable)

                    // Offline is only checked for downloads that passed the size test above.
                    if (isDownloaded(downloadable)) {
                        this += IsOfflineComponent
                    }
                }
            }

            // A deadline of zero or less means no deadline, and no status-with-text component is
            // added.
            if (from.deadlineForPassingAt > 0) {
                val statusMaterial = from.statistic?.status?.let {
                    statusMaterialProvider.getStatusMaterial(it)
                } ?: StatusMaterial.ASSIGNED
                // This status only feeds the deadline text; the status shown in the component
                // comes from getStatus, which gets the raw values instead of Int conversions. A
                // missing end time is passed as 0 to both.
                val status = deadlineProvider.getDeadlineStatus(
                    from.deadlineForPassingAt.toInt(),
                    from.deadlineForPassingNoticeForTime.toInt(),
                    from.statistic?.endTime?.toInt() ?: 0
                )
                +StatusWithTextComponent(
                    statusMaterial,
                    deadlineProvider.getStatus(
                        from.deadlineForPassingAt,
                        from.deadlineForPassingNoticeForTime,
                        from.statistic?.endTime?.toLong() ?: 0
                    ),
                    deadlineStringProvider.getText(status, from.deadlineForPassingAt.toInt())
                )
            }

            +ItemComponent(
                LearningItemModel(
                    from.id,
                    from.moduleId,
                    from.name,
                    from.description,
                    from.imageWide?.let { ImageModel(FileModel(it.url ?: "", it.size)) },
                    from.order,
                    from.updatedAt.toInt(),
                    LearningItemModel.Status(
                        from.statistic?.status?.let {
                            // Same ASSIGNED fallback as the header status, so a program with no
                            // statistic reads as assigned in both places.
                            statusMaterialProvider.getStatusMaterial(it)
                        } ?: StatusMaterial.ASSIGNED,
                        from.statistic?.isNew ?: false,
                        from.statistic?.isChecked ?: true
                    ),
                    LearningItemModel.Progress(
                        from.statistic?.percent ?: 0f,
                        from.statistic?.startTime?.toInt() ?: 0,
                        from.statistic?.endTime?.toInt() ?: 0
                    ),
                    false,
                    from.feedbackAverageMark.toFloat(),
                    from.feedbackCount,
                    from.isRequired,
                    "learning_programs",
                    from.isFavorite,
                    LearningItemModel.Deadline(
                        deadlineProvider.getDeadlineStatus(
                            from.deadlineForPassingAt.toInt(),
                            from.deadlineForPassingNoticeForTime.toInt(),
                            from.statistic?.endTime?.toInt() ?: 0
                        ),
                        from.deadlineForPassingAt.toInt(),
                        from.deadlineForPassingNoticeForTime.toInt()
                    ),
                    LearningItemModel.Points(
                        value = from.statistic?.points ?: 0,
                        max = from.maxPoints
                    ),
                    LearningItemModel.Review(
                        from.feedbackAverageMark.toFloat(),
                        from.feedbackCount,
                        from.isFeedbackAvaialable,
                        from.isFeedbackCommentAvaialable,
                        from.isAnotherUserFeedbackAvaialable,
                        from.statistic?.hasUserFeedback ?: false
                    ),
                    from.tags.map {
                        // The item keeps every program tag, not the cache-filtered set used for
                        // the tag list below.
                        LearningItemModel.Tag(it.id, it.name)
                    },
                    category = LearningItemModel.Category(
                        from.category.id,
                        from.category.name,
                        from.category.order
                    ),
                    offline = LearningItemModel.Offline(isDownloaded = false, isAvailable = false),
                    comments = LearningItemModel.Comment(
                        from.allowCommenting,
                        from.countComments,
                        from.countNewComments,
                        from.isCommented
                    ),
                    certificatesCount = from.statistic?.certificateList?.size ?: 0
                )
            )
        }

        // Prefer the cached tags; fall back to the program's own tags when none of them are cached
        val tagsComponents = tagsCache.list.filter { it in from.tags }.let { foundTags ->
            if (foundTags.isEmpty()) {
                // No program tag is found in the cache, so each of the program's own tags gets a
                // TagComponent.
                from.tags.map { tag ->
                    ComponentData().apply {
                        this += TagComponent(tag.name)
                    }
                }
            } else {
                // Matches keep cache order. With a cache of A, B, C and program tags B, D, only B
                // is shown and D is dropped.
                foundTags.map { tag ->
                    ComponentData().apply {
                        this += TagComponent(tag.name)
                    }
                }
            }
        }

        // When the program has no tags, both branches give an empty list and no TagListComponent
        // is added.
        if (tagsComponents.isNotEmpty()) {
            data += TagListComponent(tagsComponents)
        }

        // Null sections or null material lists count as no rating material. One rating material in
        // any section is enough.
        if (from.sections?.any { it.materials?.any { it.isRating } == true } == true) {
            data += InRatingComponent
        }

        // A missing statistic counts as not new.
        if (from.statistic?.isNew == true) {
            data += IsNewComponent
        }

        // Sections with null materials are skipped here, while their materialLight lists are still
        // counted on the next line.
        val materials = from.sections?.mapNotNull { it.materials }?.flatten()
        val materialsLight = from.sections?.map { it.materialLight }?.flatten()
        // The component is added only when at least one material exists and both flattened lists
        // have the same size. For example, sections with 2 and 3 materials and light lists of 2
        // and 3 give 5 against 5 and add it, while light lists of 2 and 2 give 4 against 5 and do
        // not.
        if (!materials.isNullOrEmpty() && materialsLight?.size == materials.size) {
            with(data) {
                +HasMaterialsComponent
            }
        }

        return data
    }

    /**
     * Asks the context service which quality of this item is already downloaded, and may return
     * null.
     */
    private fun getDownloadedQuality(downloadable: QualityDownloadable): String? =
        contextService.getDownloadedQuality(downloadable)

    /**
     * Delegates the offline check to the context service. It is only called for downloads with a
     * positive size.
     */
    private fun isDownloaded(downloadable: Downloadable): Boolean =
        contextService.isLoaded(downloadable)
}
