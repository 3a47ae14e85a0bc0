/*
 * Builds and drives a filter screen. Option groups from the filter controller are flattened into
 * ComponentData rows: a header, the options and a footer for each non-empty group. These rows hold
 * the selection and enabled state. Row clicks change selection through the view, or for
 * custom-state options through a coroutine block the option supplies, and each click then
 * re-checks every group's availability function. getSelectedOptions maps rows back to options,
 * skipping groups left at their default. Done writes that list to the controller as the screen
 * result, and Clear rebuilds the rows with nothing selected.
 */
package com.elberex.core.screens.filter

import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsCheckedComponent
import com.elberex.core.data.IsEnabledComponent
import com.elberex.core.data.IsMultipleChoiceComponent
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.data.ItemComponent
import com.elberex.core.data.ParentIdComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeIdComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.providers.filter.FilterGroup
import com.elberex.core.providers.filter.FilterOption
import com.elberex.core.screens.BaseRouter
import com.elberex.screens.ResultScreenArguments
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.screens.types.base.presenter.Presenter
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class FilterPresenter : Presenter<BaseRouter, FilterAndroidView, Interactor, FilterScreenArguments>(), OnComponentClickListener {
    /**
     * Rows handed to the view; selection and enabled flags are read from and written to these
     * objects in place.
     */
    private val sourceItems = mutableListOf<ComponentData>()

    /**
     * Availability function of each group, keyed by the group index stored in each option's
     * ParentIdComponent; rebuilding overwrites entries rather than clearing them.
     */
    private val availabilityMap = mutableMapOf<Int, (FilterOption, List<FilterOption>) -> Boolean>()
    /**
     * Cancelled in destroy, so blocks launched for custom-state options stop with the screen.
     */
    private val coroutineScope = MainScope()

    override fun viewCreated() {
        super.viewCreated()
        arguments?.let {
            sourceItems.clear()
            sourceItems.addAll(mapFilterToComponentData(it.filterController.createOptions(), it.filterController.arguments))
        }
        arguments.filterTitle?.let(view::setTitle)
        // Replaces the controller's selection list with a copy of itself.
        arguments.filterController.arguments = arguments.filterController.arguments.toList()
        view.updateMenuOptions(arguments.filterController.hasFilters())
        view.setItems(sourceItems)
    }

    override fun destroy() {
        super.destroy()
        coroutineScope.cancel()
    }

    override fun onComponentClick(item: ComponentData, argument: String?) {
        // Rows without a ParentIdComponent are ignored.
        val groupId = (item.data[ParentIdComponent::class.java] as? ParentIdComponent)?.id ?: return
        if (argument == null) {
            when (val filterOption = (item.data[ItemComponent::class.java] as? ItemComponent)?.value) {
                is FilterOption.CustomState -> {
                    // The block runs later on the main dispatcher, so the invalidateAvailability
                    // call below does not wait for it.
                    coroutineScope.launch(block = filterOption.onComponentClickBlock(this, item, groupId))
                }
                else -> {
                    view.setSelectedInGroup(item, groupId)
                }
            }

        } else when (argument) {
            ClickClear -> {
                // Clear only acts on selected custom-state options: their state is dropped and the
                // row is marked unselected.
                if (item.contains(IsSelectedComponent)) {
                    ((item.data[ItemComponent::class.java] as? ItemComponent)?.value as? FilterOption.CustomState)?.let {
                        it.state = null
                        view.setSelectedInGroup(item, groupId, false)
                    }
                }
            }
        }
        invalidateAvailability()
    }

    /**
     * A group is dropped when all of its rows are multiple-choice and selected. For example, a
     * type 2 group with three options all selected adds nothing, but two of three selected adds
     * those two. Rows with IsCheckedComponent never count, so a type 1 group left on its first
     * option adds nothing.
     */
    private fun getSelectedOptions(): List<FilterOption> = sourceItems
        .groupBy { (it.data[ParentIdComponent::class.java] as? ParentIdComponent)?.id }
        .flatMap {
            it.value
                .takeIf { !it.all { it.contains(IsMultipleChoiceComponent) && it.contains(IsSelectedComponent) } }
                .orEmpty()
        }.mapNotNull {
            if (it.contains(IsSelectedComponent) && !it.contains(IsCheckedComponent)) (it.data[ItemComponent::class.java] as? ItemComponent)?.value as? FilterOption
            else null
        }

    /**
     * Enables the menu only while some option is selected, then asks each group's function whether
     * each option is available. An option that becomes unavailable also loses its selection, and
     * only rows whose enabled flag flipped are redrawn. The selection is read once before the
     * loop, so deselections made here do not affect later rows.
     */
    internal fun invalidateAvailability() {
        val selectedOptions = getSelectedOptions()
        view.updateMenuOptions(selectedOptions.isNotEmpty())
        sourceItems.forEach {
            val item = (it.data[ItemComponent::class.java] as? ItemComponent)?.value as? FilterOption
                ?: return@forEach
            val groupId = (it.data[ParentIdComponent::class.java] as? ParentIdComponent)?.id
                ?: return@forEach
            val availabilityProvider = availabilityMap[groupId]
                ?: return@forEach
            val isAvailable = availabilityProvider.invoke(item, selectedOptions)
            val availabilityChanged = isAvailable != it.contains(IsEnabledComponent)
            if (isAvailable) {
                it += IsEnabledComponent
            } else {
                it -= IsEnabledComponent
                it -= IsSelectedComponent
            }
            if (availabilityChanged) {
                view.notifyItemChanged(it)
            }
        }
    }

    /**
     * Emits rows in order: a header (skipped for type 3), one row per option, then a footer. Empty
     * groups do not advance index, so groups [empty, B, C] get indices 0 and 1.
     */
    private fun mapFilterToComponentData(list: List<FilterGroup>, selected: List<FilterOption>): List<ComponentData> {
        // Group index, counting only groups that have options
        var index = 0
        return list.fold(mutableListOf()) { result: MutableList<ComponentData>, group: FilterGroup ->
            val groupResult = mutableListOf<ComponentData>()
            if (group.options.isEmpty()) return@fold result
            if (group.type != 3) {
                groupResult.add(ComponentData(BaseFilterFactory.groupHeaderBlock(index, group)))
            }
            availabilityMap[index] = group.availabilityProvider

            val optionsComponents = mutableListOf<ComponentData>()
            group.options.forEachIndexed { idx, option ->
                optionsComponents.add(ComponentData {
                    +IdComponent(idx)
                    +TitleComponent(option.title)
                    // indexOf relies on FilterOption equality. For a custom-state option the
                    // matching entry becomes its state, and the row is selected only if the option
                    // then reports isSelected.
                    val selectedIndex = selected.indexOf(option)
                    if (selectedIndex != -1) {
                        if (option is FilterOption.CustomState) {
                            option.state = selected[selectedIndex]
                            if (option.isSelected) {
                                +IsSelectedComponent
                            }
                        } else {
                            +IsSelectedComponent
                        }
                    }
                    if (group.availabilityProvider.invoke(option, selected)) {
                        +IsEnabledComponent
                    }
                    (when (group.type) {
                        // Group type 4 uses row type 5; types outside 1 to 4 get no
                        // TypeIdComponent.
                        1 -> 1
                        2 -> 2
                        3 -> 3
                        4 -> 5
                        else -> null
                    })?.let(::TypeIdComponent)?.let { cr -> +cr }
                    +ParentIdComponent(index)
                    +ItemComponent(option)
                    // The first option of a type 1 group is its default: it gets selected when
                    // nothing else in the group is.
                    if (group.type == 1 && idx == 0) {
                        +IsCheckedComponent
                    }
                    if (group.type == 2) {
                        +IsMultipleChoiceComponent
                    }
                })
            }
            // Only type 1 groups have a checked row, so other groups may end up with no selected
            // row.
            if (!optionsComponents.any { it.contains(IsSelectedComponent) }) {
                optionsComponents.firstOrNull { it.contains(IsCheckedComponent) }?.plusAssign(IsSelectedComponent)
            }
            // A group with one option keeps its selection even if it is multiple-choice.
            if (optionsComponents.size > 1) {// A multiple-choice group with every option selected is shown as having none selected
                if (optionsComponents.all { it.contains(IsMultipleChoiceComponent) && it.contains(IsSelectedComponent) }) {
                    optionsComponents.forEach { it.minusAssign(IsSelectedComponent) }
                }
            }
            groupResult.addAll(optionsComponents)
            groupResult.add(ComponentData(BaseFilterFactory.groupFooterBlock(group)))
            index++

            result.addAll(groupResult)
            result
        }
    }

    /**
     * Writes the current selection to the controller and returns the controller as the result to
     * the previous screen.
     */
    fun onDoneClick() {
        arguments.filterController.arguments = getSelectedOptions()
        router.backWithResult(FilterResultArguments(arguments.filterController))
    }

    /**
     * Each type 1 group falls back to its first option, and the controller's stored selection is
     * left unchanged until Done.
     */
    fun onClearClick() {
        arguments?.let {
            sourceItems.clear()
            sourceItems.addAll(mapFilterToComponentData(it.filterController.createOptions(), emptyList()))
        }
        view.updateMenuOptions(false)
        view.setItems(sourceItems)
    }

    override fun setResultArguments(arguments: ResultScreenArguments?) {
        super.setResultArguments(arguments)
    }

    companion object {
        /**
         * Argument sent by a row's clear button; any other non-null argument only triggers the
         * availability refresh.
         */
        const val ClickClear = "clear"
    }
}
