/*
 * Keeps a per-module "is new" count. Subclasses compute the value, recalculateNewCount stores it
 * in a NewMaterialCounterProvider, and getIsNewCount reads it back. The module's listeners are
 * added to the shared event bus by subscribeEvents and taken off by unsubscribeEvents.
 */
package com.elberex.core.new_support_services

import com.elberex.core.app.BaseApp
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.CoreEvents
import com.elberex.core.module.NewCounterProvider
import com.elberex.core.services.isnew.NewMaterialCounterProvider

open class SupportEventListenersManager(val moduleId: Int) : NewCounterProvider {

    protected val eventBus: AppEventBus =
        BaseApp.application.assembly.getInstance(AppEventBus::class.java)
    protected val newMaterialCounterProvider: NewMaterialCounterProvider =
        NewMaterialCounterProvider()

    fun subscribeEvents() {
        getModuleEventListener().forEach { eventBus.addListener(it) }
    }

    fun unsubscribeEvents() {
        // Listeners are matched by class, so the freshly built list here does not have to hold the
        // same instances that were added.
        getModuleEventListener().forEach { eventBus.removeListenersByClass(it.javaClass) }
    }

    /**
     * The count is stored before UpdateDrawer is fired, so a drawer refreshed by that event reads
     * the new value.
     */
    fun refreshNewMaterialsCount() {
        recalculateNewCount()
        eventBus.fireEventOnUiThread(CoreEvents.UpdateDrawer())
    }

    override fun recalculateNewCount() {
        val newCount = recalculateNewMaterialsCount()
        newMaterialCounterProvider.set(newCount)
    }

    fun getNewMaterialsCounterProvider(): NewMaterialCounterProvider =
        newMaterialCounterProvider

    override fun getIsNewCount(): Int = newMaterialCounterProvider.get()


    /**
     * The default keeps the count at zero for modules that don't override it.
     */
    protected open fun recalculateNewMaterialsCount(): Int {
        return 0
    }

    open fun getModuleEventListener(): MutableList<AppEventListener> = mutableListOf(
        SupportNewMaterialChangedListener(this, moduleId)
    )
}
