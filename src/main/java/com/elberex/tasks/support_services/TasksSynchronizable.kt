/*
 * After the base class sends data to the listener, blocks until the draft repository deletes
 * outdated drafts. The tasks module offers nothing to preload.
 */
package com.elberex.tasks.support_services

import com.elberex.core.app.BaseApp
import com.elberex.core.new_support_services.SupportSynchronizable
import com.elberex.core.services.synchronization.UpdateListener
import com.elberex.downloadable.Downloadable
import com.elberex.tasks_api.TaskFeatureApi
import kotlinx.coroutines.runBlocking

class TasksSynchronizable(moduleId: Int) : SupportSynchronizable(moduleId) {

    override fun sendData(listener: UpdateListener) {
        super.sendData(listener)
        runBlocking {
            val taskFeatureApi = BaseApp
                .getApplication()
                .assembly
                .getInstance(TaskFeatureApi::class.java)

            taskFeatureApi.draftRepository.deleteOutdatedDrafts()
        }
    }

    override fun getDataForPreload(): List<Downloadable> {
        // An empty list means this module queues no downloadable items for preload.
        return mutableListOf()
    }
}
