/*
 * Backs a screen that lists learning items grouped by category, with tag and filter selection,
 * favorites and navigation. The filter model from the shared repository is pushed into
 * filtersFlow, and requestFlow acts as a reload trigger. getItemsFlow combines the two, queries
 * the repository and feeds each category's items into a per-category replaying flow, while
 * collecting tags for getTagsFlow. No list is produced until requestSharedData or a tag/filter
 * handler has emitted a non-null model and some request has emitted while getItemsFlow is being
 * collected.
 */
package com.elberex.learningprograms.screens.learning_items_list

import androidx.lifecycle.viewModelScope
import com.elberex.categories.data.model.CategoryModel
import com.elberex.categories.data.model.TagModel
import com.elberex.commonresources.data.api.Image
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.navigation.menu.IsNewMenuProvider
import com.elberex.core.providers.filter.FilterOption
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.favorites.learningProgramFavorite
import com.elberex.core.services.favorites.learningTrackFavorite
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.data.api.LearningItemFilterQuery
import com.elberex.learningprograms.data.model.LearningItemsSharedFilterModel
import com.elberex.learningprograms.data.models.LearningItemModel
import com.elberex.learningprograms.data.repository.LearningItemSharedFilterRepository
import com.elberex.learningprograms.data.repository.LearningItemsRepository
import com.elberex.learningprograms.screens.learning_items_list.model.LearningCategoryUiModel
import com.elberex.learningprograms.screens.learning_items_list.model.TagUiModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOn

class LearningItemsListViewModel(
	private val sharedDataRepository: LearningItemSharedFilterRepository,
	private val learningItemsRepository: LearningItemsRepository,
	private val moduleProvider: ModuleDescriptionProvider,
	private val isNewMenuProvider: IsNewMenuProvider,
	private val favoritesService: FavoritesService,
	private val networkStateManager: NetworkStateProvider,
) : ElberexViewModel() {

	/**
	 * Has no replay, so a state emitted before the UI starts collecting is not delivered.
	 */
	val toolbarState = MutableSharedFlow<ToolbarState>()

	/**
	 * Null until requestSharedData or a tag/filter handler emits; getItemsFlow skips null, and
	 * getTagsFlow treats it as no selected tag.
	 */
	val filtersFlow = MutableStateFlow<LearningItemsSharedFilterModel?>(null)

	/**
	 * Overwritten on every recomputation of getItemsFlow with the tags of the categories it kept.
	 */
	private val tagsFlow = MutableStateFlow<List<TagModel>>(emptyList())

	/**
	 * Kept across reloads, so a category's UI model holds the same flow and just receives the
	 * newer list.
	 */
	private val itemsUpdateFlowMap = mutableMapOf<Int, MutableSharedFlow<List<LearningItemModel>>>()

	/**
	 * The emitted value is ignored; without replay, an emit made before getItemsFlow is collected
	 * does not trigger a load.
	 */
	private val requestFlow = MutableSharedFlow<Boolean>()

	private fun getUpdateFlow(categoryId: Int): MutableSharedFlow<List<LearningItemModel>> {
		// For example, the first call for id 7 creates the flow and later calls for 7 return that
		// same instance.
		return itemsUpdateFlowMap.getOrPut(categoryId) {
			MutableSharedFlow(replay = 1)
		}
	}

	// Groups items by category, pushes each group to its update flow and collects the tags of all shown items
	fun getItemsFlow(moduleId: Int, categoryId: Int? = null): Flow<List<LearningCategoryUiModel>> {
		// Reruns the block on every trigger and on every new filter model, always using the latest
		// model.
		return requestFlow.combine(filtersFlow.filterNotNull()) { _, model ->
			val tagsList = mutableSetOf<TagModel>()

			// The categoryId argument replaces the model's value, and directAvailable is forced to
			// true on every query.
			val filters = LearningItemFilterQuery.from(model).apply {
				this.categoryId = categoryId
				this.directAvailable = true
			}

			// Sorting before groupBy keeps categories in ascending order, since groupBy preserves
			// first-seen key order.
			val itemsList = learningItemsRepository.getItems(moduleId, filters)
				.sortedBy { it.category.order }
				.groupBy { it.category }

			itemsList.mapNotNull { (category, items) ->
				if (items.isEmpty() || category.name.isEmpty()) {
					// Categories with an empty name are dropped and get no update flow.
					return@mapNotNull null
				}

				val updateFlow = getUpdateFlow(category.id).apply {
					// With replay 1, a collector that subscribes later still gets this latest
					// list.
					emit(items)
				}

				tagsList.addAll(items.flatMap { item -> item.tags.map { tag -> TagModel(tag.id, tag.name) } })

				LearningCategoryUiModel(
					CategoryModel(category.id, category.name, category.order),
					updateFlow,
				)
			}.also {
				// Emitted only after every category has been processed, so tags come solely from
				// the kept categories.
				tagsFlow.emit(tagsList.toList())
			}
		}.flowOn(Dispatchers.IO)
	}

	fun getTagsFlow(): Flow<List<TagUiModel>> {
		// A tag is marked selected when its id equals the model's tag; a null model selects none.
		return tagsFlow.combine(filtersFlow) { tags, filter ->
			tags.map { tag -> TagUiModel(tag, tag.id == filter?.tag) }
		}
	}

	fun requestSharedData() {
		viewModelScope.launch(Dispatchers.Main) {
			// The repository read runs on IO, and the result is emitted back on Main.
			val model = withContext(Dispatchers.IO) {
				sharedDataRepository.get()
			}

			filtersFlow.emit(model)
		}
	}

	fun requestToolbar(moduleId: Int) {
		viewModelScope.launch {
			// Without a module description, no toolbar state is emitted.
			val moduleDescription = moduleProvider.getModuleDescription(moduleId) ?: return@launch

			val state = ToolbarState(
				title = moduleDescription.title.orEmpty(),
				isNew = isNewMenuProvider.existAnyIsNew(),
			)

			toolbarState.emit(state)
		}
	}

	/**
	 * Reruns the query against current repository data without fetching.
	 */
	fun requestAnyData(moduleId: Int) {
		viewModelScope.launch(Dispatchers.Main) {
			requestFlow.emit(true)
		}
	}

	fun requestContent(moduleId: Int, byUser: Boolean) {
		viewModelScope.launch(Dispatchers.Main) {
			// Fetching finishes before the trigger, so the reload sees the refreshed data.
			learningItemsRepository.fetch(moduleId)
			requestFlow.emit(true)
		}
	}

	fun onItemClick(moduleId: Int, item: LearningItemModel) {
		// Blocks the click only when there is no network and the item is not available offline.
		if (networkStateManager.isConnected().not() && item.offline.isAvailable.not()) {
			message(CommonMessage.NoNetworkError())
			return
		}
		// Only "trajectory" items open the trajectory screen; every other type opens the program
		// screen.
		if (item.contentType == "trajectory") {
			navigate(LearningProgramsRouter.toTrajecotryScreen(moduleId, item.id))
			return
		}

		navigate(LearningProgramsRouter.toProgramScreen(item.id))
	}

	fun onFavoriteClick(moduleId: Int, it: LearningItemModel, value: Boolean) {
		viewModelScope.launch {
			val moduleDescription = moduleProvider.getModuleDescription(moduleId)

			// Only the two listed types produce a favorite. A missing deadline becomes 0L, and a
			// missing module title becomes an empty string.
			val favoritesValue = when (it.contentType) {
				"trajectory" -> learningTrackFavorite(
					it.id,
					it.name,
					moduleId,
					moduleDescription?.title.orEmpty(),
					it.image?.let { image -> Image(image.origin.url) },
					it.category.id,
					it.category.name,
					it.deadline?.time ?: 0L,
					it.deadline?.warning ?: 0L,
					value
				)

				"learning_programs" -> learningProgramFavorite(
					it.id,
					it.name,
					moduleId,
					moduleDescription?.title.orEmpty(),
					it.image?.let { image -> Image(image.origin.url) },
					it.category.id,
					it.category.name,
					it.deadline?.time ?: 0L,
					it.deadline?.warning ?: 0L,
					null,
					null,
					null,
					value
				)

				else -> null
			}

			if (favoritesValue != null) {
				favoritesService.updateFavorite(favoritesValue)
			}

			// Reloads even when nothing was saved, so the list reflects the stored favorite state.
			requestFlow.emit(true)
		}
	}

	fun onMoreClick(moduleId: Int, category: CategoryModel) {
		navigate(LearningProgramsRouter.toLearningItemsMoreScreen(moduleId, category.id))
	}

	fun onTagClick(tag: TagModel) {
		viewModelScope.launch {
			// The repository returns the updated model, and emitting it reloads the items and
			// reselects tags.
			val model = sharedDataRepository.setTag(tag.id)
			filtersFlow.emit(model)
		}
	}

	fun onTagClearClick() {
		viewModelScope.launch {
			val model = sharedDataRepository.setTag(null)
			filtersFlow.emit(model)
		}
	}

	fun onFilterChanged(filters: List<FilterOption>) {
		viewModelScope.launch {
			val model = sharedDataRepository.setFilter(filters)
			filtersFlow.emit(model)
		}
	}

	fun resetFilter() {
		// Only the repository is cleared; filtersFlow keeps its current model until the next emit.
		sharedDataRepository.clear()
	}

	fun onSearchClick(moduleId: Int) {
		navigate(LearningProgramsRouter.toLearningItemsSearchScreen(moduleId))
	}

	class ToolbarState(val title: String, val isNew: Boolean)
}
