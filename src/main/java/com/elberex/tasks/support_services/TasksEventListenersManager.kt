/*
 * Handles app events for one module: a matching IsNewChanged event triggers a recount of new
 * items, LocaleChanged clears task drafts, and DataDrop clears local tasks and drafts.
 * getModuleEventListener returns a single listener that picks the branch by event type.
 * recalculateNewMaterialsCount first refreshes the interactor's state, then reads the count and
 * pushes it to the counter provider.
 */
package com.elberex.tasks.support_services

import com.elberex.core.app.BaseApp
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.CoreEvents
import com.elberex.core.new_support_services.SupportEventListenersManager
import com.elberex.core.services.isnew.IsNewCountInteractor
import com.elberex.tasks_api.TaskFeatureApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

class TasksEventListenersManager(moduleId: Int) : SupportEventListenersManager(moduleId) {

    private val isNewInteractor = BaseApp.getApplication().assembly.getInstance(IsNewCountInteractor::class.java)

    override fun getModuleEventListener(): MutableList<AppEventListener> {
        val newListener = AppEventListener { event ->
            when {
                // IsNewChanged events for other modules fall through with no effect; only a
                // moduleId equal to this manager's causes a recount.
                event is CoreEvents.IsNewChanged && event.moduleId == moduleId -> {
                    recalculateNewMaterialsCount()
                }
                // runBlocking holds the thread delivering the event until the repository calls
                // finish, so clearing is done before the listener returns.
                event is CoreEvents.LocaleChanged -> runBlocking {
                    val taskFeatureApi = BaseApp.getApplication().assembly
                        .getInstance(TaskFeatureApi::class.java)
                    taskFeatureApi.draftRepository.clearDrafts()
                }
                event is CoreEvents.DataDrop -> runBlocking {
                    val taskFeatureApi = BaseApp.getApplication().assembly
                        .getInstance(TaskFeatureApi::class.java)
                    taskFeatureApi.repository.clearLocalTasks()
                    taskFeatureApi.draftRepository.clearDrafts()
                }
            }
        }
        return mutableListOf(newListener)
    }

    override fun recalculateNewMaterialsCount(): Int {
        val newCount = runBlocking(Dispatchers.IO) {
            // updateIsNew runs before the read, so getIsNewByModuleId sees the refreshed state.
            isNewInteractor.updateIsNew(moduleId)
            val newCount = isNewInteractor.getIsNewByModuleId(moduleId)
            return@runBlocking newCount
        }

        // The same count is stored in the counter provider and returned.
        getNewMaterialsCounterProvider().set(newCount)
        return newCount

    }
}
