/*
 * Drives the older longread reader. viewCreated loads the material off the main thread, turns each
 * page into a ComponentData of order, uuid, title, next-page name and progress, and shows them; it
 * then loads each page's text in turn and redraws that page. Clicks from the pages come back
 * through onComponentClick, where scroll reports build up the per-page read percents that hided
 * sends along with the seconds since showed. scope runs the loading on the main thread and is
 * cancelled in destroy, while the statistic write runs on its own IO scope.
 */
package com.elberex.learningprograms.screens.longread

import com.elberex.commonresources.data.api.Image
import com.elberex.core.data.CategoryTitleComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.screens.longread2.LongReadScreen
import com.elberex.learningprograms.usecase.GetLongReadContentUseCase
import com.elberex.learningprograms.usecase.GetLongReadMaterialUseCase
import com.elberex.learningprograms.usecase.UpdateLongReadPageStatisticUseCase
import com.elberex.screens.android.screen.list.ListPresenter
import com.elberex.screens.types.base.interactor.Interactor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import javax.inject.Inject

/**
 * The older longread reader: the pages show as skeletons, each fills in once its text is loaded;
 * a page reports how far it is scrolled, its button goes to the next page (or, on the last,
 * closes the reader), and the pages' menu opens the contents. How far each page was read and the
 * time spent are stored when the reader hides.
 */
class LongreadPresenter @Inject constructor(
    private val getMaterial: GetLongReadMaterialUseCase,
    private val getContent: GetLongReadContentUseCase,
    private val updateStatistic: UpdateLongReadPageStatisticUseCase,
) : ListPresenter<LearningProgramsRouter, LongreadView, Interactor, LongReadScreen.Arguments>(), OnComponentClickListener {

    /**
     * Main-thread scope for loading and view updates; it is cancelled in destroy, which also stops
     * any page text still loading.
     */
    private val scope = MainScope()
    /**
     * Scope for the statistic write, which destroy does not cancel, so a write started by hided is
     * not cut short by it. SupervisorJob keeps one failed write from cancelling later ones.
     */
    private val statisticScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Kept in step with what the view shows, so that a page's text can be added to the same object
     * the adapter holds and that page redrawn.
     */
    private var pages: List<ComponentData> = emptyList()
    /**
     * Highest scroll percent reported per page uuid since the presenter was created.
     */
    private val percents = mutableMapOf<String, Int>()
    /**
     * Reset in showed; hided measures the time on screen from it.
     */
    private var shownAt = System.currentTimeMillis()

    override fun viewCreated() {
        super.viewCreated()
        view.setTitle(arguments.title)
        scope.launch {
            val material = runCatching {
                // A failed material load ends the coroutine, so no pages, no menu and no texts are
                // shown.
                withContext(Dispatchers.IO) { getMaterial.execute(GetLongReadMaterialUseCase.Arguments(arguments.id)) }
            }.getOrElse { return@launch }
            // A page progress of 0.5 becomes a ProgressComponent of 50 out of 100.
            // CategoryTitleComponent carries the next page's name, which the button row uses to
            // choose between next and finish.
            pages = material.longReadPages.map { page ->
                ComponentData {
                    +IdComponent(page.order)
                    +TypeStringComponent(page.uuid)
                    +TitleComponent(page.title)
                    +CategoryTitleComponent(page.nextPage)
                    +ProgressComponent(page.progress * 100, 100f)
                }
            }
            // Pages show before their texts so the user sees skeletons at once.
            view.setData(pages)
            // The pages menu is only offered when there is at least one page.
            if (pages.isNotEmpty()) view.showPagesMenu()
            // Texts load one after another in page order, each on IO; the page is updated back on
            // the main thread.
            material.longReadPages.forEachIndexed { index, page ->
                val content = withContext(Dispatchers.IO) {
                    // A page whose text fails to load is skipped and keeps its skeleton; the later
                    // pages still load.
                    runCatching { getContent.execute(GetLongReadContentUseCase.Arguments(page.file, page.images)).content }.getOrNull()
                } ?: return@forEachIndexed
                // Adds the text to the page's own ComponentData, the object the adapter holds, so
                // the redraw below finds it by equality.
                pages[index] += DescriptionComponent(content)
                // Only this page is redrawn.
                view.refreshItem(pages[index])
            }
        }
    }

    override fun onComponentClick(item: ComponentData, argument: String?) {
        when (argument) {
            "scroll" -> {
                // A report without a uuid or progress is ignored.
                val uuid = item.get<TypeStringComponent>()?.type ?: return
                val percent = item.get<ProgressComponent>()?.count?.toInt() ?: return
                // Only the best percent is kept: reports of 30, then 80, then 50 leave 80.
                percents[uuid] = maxOf(percent, percents[uuid] ?: 0)
            }
            "image_click" -> item.get<ImageComponent>()?.image?.let { router.startFullImageScreen(it) }
            // IdComponent holds the page order and is used here as its position. With 3 pages,
            // order 1 scrolls to position 2, and order 2 (the last) closes the reader.
            NEXT -> {
                val index = item.get<IdComponent>()?.id ?: return
                if (index < pages.lastIndex) view.scrollToPosition(index + 1) else back()
            }
        }
    }

    /** The contents of the material, at [item]'s page. */
    fun onPagesMenuClick(item: ComponentData?) {
        // With no page given, an empty string is passed as the uuid.
        router.startLongreadContentsScreen(arguments.id, item?.get<TypeStringComponent>()?.type.orEmpty())
    }

    override fun showed() {
        super.showed()
        // Restarts the timer on every showing, so time spent away is not counted.
        shownAt = System.currentTimeMillis()
    }

    override fun hided() {
        // Whole seconds since the last showing, rounded down: 95,400 ms gives 95.
        val spent = ((System.currentTimeMillis() - shownAt) / 1000).toInt()
        // A copy, so that scroll reports arriving after this point do not change the map the
        // background write is using.
        val read = HashMap(percents)
        statisticScope.launch {
            updateStatistic.execute(UpdateLongReadPageStatisticUseCase.Arguments(arguments.id, spent, read))
        }
        super.hided()
    }

    override fun destroy() {
        // Stops the material and text loading; the statistic scope is left running.
        scope.cancel()
        super.destroy()
    }

    companion object {
        /** A page's button: the next page, or the end on the last. */
        const val NEXT = "next"
    }
}
