/*
 * Loads the learning programs of one category, converts them into a tag list and shows it. When
 * the user picks a tag, it is handed back through the screen arguments' callback and the screen
 * closes. Loading goes through the interactor, with success, error and completion handlers built
 * for the main thread. The converter is switched to tags-only mode before converting. Pending
 * interactor work is cancelled on tag click and on destroy.
 */
package com.elberex.learningprograms.screens.tags

import com.elberex.core.showMessage
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ListComponent
import com.elberex.core.data.TagComponent
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.services.repository.MainThreadEmitBuilder
import com.elberex.core.view.adapters.tags.ChipListener
import com.elberex.core.view.adapters.rows.RowClickListener
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.data.models.LearningItemModel
import com.elberex.learningprograms.data.db.bean.ByCategory
import com.elberex.learningprograms.data.db.bean.OnlyTags
import com.elberex.learningprograms.screens.main.LearningProgramsInteractor
import com.elberex.learningprograms.services.repo.LearningProgramCategoriesAndTagsConverter
import com.elberex.screens.android.screen.list.ListPresenter
import javax.inject.Inject

class TagsPresenter @Inject constructor() :
    ListPresenter<LearningProgramsRouter, TagsView, LearningProgramsInteractor, TagsArgument>(),
    ChipListener, RowClickListener {

    private val learningProgramsConverter = BaseApp.getApplication()
        .assembly
        .getInstance(LearningProgramCategoriesAndTagsConverter::class.java)

    override fun viewCreated() {
        super.viewCreated()
        // If the converted data holds no ListComponent, the screen shows a connection error
        // instead of tags. The progress indicator fades out in the completion handler.
        interactor.getLearningPrograms(
            MainThreadEmitBuilder<List<LearningItemModel>>()
                .onSuccess { values, _ ->
                    learningProgramsConverter.args = OnlyTags
                    learningProgramsConverter
                        .convert(values)[ListComponent::class.java]?.let { view.showTags(it.items) }
                        ?: run { view.showConnectionError() }
                }.onError { e ->
                    view.showMessage(CommonMessage.error(e))
                }.onCompleted {
                    view.fadeOutProgress()
                }.build(),
            ByCategory(arguments.categoryId),
            OnlyTags
        )
    }

    override fun destroy() {
        interactor.cancel()
        super.destroy()
    }

    override fun onTagClick(tagData: ComponentData) {
        interactor.cancel()
        val tag = tagData[TagComponent::class.java]?.tagTitle
        // A tag with a null or empty title is ignored: no callback runs and the screen stays open,
        // although the load has already been cancelled.
        if (!tag.isNullOrEmpty()) {
            arguments.callback(tag)
            router.back()
        }
    }

    fun onBackPressed() {
        router.back()
    }

    override fun onComponentClick(item: ComponentData, argument: String?) {
    }
}
