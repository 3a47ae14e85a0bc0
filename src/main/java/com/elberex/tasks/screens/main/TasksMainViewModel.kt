/*
 * Drives the tasks main screen's toolbar and tab badges through two shared flows. requestToolbar
 * emits a ToolbarState directly. requestTabsIsNew emits a bare signal that getIsNewOnTabs turns
 * into a TabState by refreshing and reading counts. Neither flow keeps a replay buffer, so the
 * screen must already be collecting before a request method is called, or that emission is lost.
 */
package com.elberex.tasks.screens.main

import androidx.lifecycle.viewModelScope
import com.elberex.common.features.configuration.configuration_api.usecase.ConfigurationRepository
import com.elberex.core.app.BaseApp
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.module.ModuleSettingsParser
import com.elberex.core.navigation.menu.IsNewMenuProvider
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.isnew.IsNewCountInteractor
import com.elberex.tasks.TasksModuleSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class TasksMainViewModel(
    private val moduleProvider: ModuleDescriptionProvider,
    private val isNewMenuProvider: IsNewMenuProvider,
    private val isNewCountInteractor: IsNewCountInteractor,
    private val configurationRepository: ConfigurationRepository) : ElberexViewModel() {

    val toolbarState = MutableSharedFlow<ToolbarState>()

    fun requestToolbar(moduleId: Int) {
        viewModelScope.launch {
            // If the module description is missing, no toolbar state is emitted at all. A null
            // title becomes an empty string.
            moduleProvider.getModuleDescription(moduleId)?.let {
                val isNew = isNewMenuProvider.existAnyIsNew()
                toolbarState.emit(ToolbarState(it.title ?: "", isNew))
            }
        }
    }

    class ToolbarState(
        val title: String,
        val isNew: Boolean
    )

    private val isNewOnTabsState = MutableSharedFlow<Unit>()

    /**
     * Each call builds a new mapped flow on the same trigger, so every collector repeats the
     * update and the counting for each signal.
     */
    fun getIsNewOnTabs(moduleId: Int): Flow<TabState> = isNewOnTabsState.map {
        /**
         * Called before the two counts are read, so the reads always follow it for each signal.
         */
        isNewCountInteractor.updateIsNew(moduleId)
        val tasksCount = isNewCountInteractor.getTasksIsNewCount(moduleId)
        val historyCount = isNewCountInteractor.getTaskAnswersIsNewCount(moduleId)
        // The module's default settings are converted into TasksModuleSettings to read the history flag
        val enabledHistory = configurationRepository.getModule(moduleId)?.let {
            val parser = BaseApp.getApplication().assembly.getInstance(
                ModuleSettingsParser::class.java
            )
            parser.gson.fromJson(
                parser.gson.toJson(it.defaultSettings), TasksModuleSettings::class.java
            )?.isHistoryEnabled()
        } ?: false
        /**
         * History is reported as disabled when the module is not found or the conversion gives
         * null.
         */
        return@map TabState(tasksCount, historyCount, enabledHistory)
    }

    fun requestTabsIsNew() {
        viewModelScope.launch {
            // Unit carries no data. Each emission only asks getIsNewOnTabs collectors to
            // recompute.
            isNewOnTabsState.emit(Unit)
        }
    }

    class TabState(
        val taskNewCount: Int,
        val historyNewCount: Int,
        val historyEnabled: Boolean
    )
}
