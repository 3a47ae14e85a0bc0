/*
 * Looks up the configuration of the module a screen was opened in, reachable from a presenter, an
 * interactor or a view. It also gets the title of the view's module. All of them go from the
 * screen's module id to a service in the application's assembly. Several twins carry explicit JVM
 * names because their compiled static signatures would otherwise be the same.
 */
package com.elberex.core

import com.elberex.core.app.BaseApp
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.configuration.ConfigurationModule
import com.elberex.screens.Screen
import com.elberex.screens.android.screen.base.AndroidView
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.screens.types.base.presenter.Presenter

/** The configured module that [screen] was opened in (by the module's id). */
private fun moduleConfigurationOf(screen: Screen<*, *, *, *, *>): ConfigurationModule {
    // The module is identified by its id alone.
    val id = screen.module.getId()
    // When the manager has no entry, a configuration that holds only the id is returned instead of
    // null.
    return BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)
        .getModuleConfiguration(id) ?: ConfigurationModule(id = id)
}

/** The configured module of this presenter's screen; a module missing from the configuration has only its id. */
val Presenter<*, *, *, *>.moduleConfiguration: ConfigurationModule
    get() = moduleConfigurationOf(screen)

/**
 * The property getter already compiles to getModuleConfiguration(Presenter), so this Java entry
 * point gets another name.
 */
@JvmName("moduleConfigurationOf")
fun getModuleConfiguration(presenter: Presenter<*, *, *, *>): ConfigurationModule = presenter.moduleConfiguration

/** The configured module of this presenter's screen (see [moduleConfiguration]). */
@JvmName("presenterModuleConfiguration")
fun Presenter<*, *, *, *>.getModuleConfiguration(): ConfigurationModule = moduleConfiguration

/** The configured module of this interactor's screen. */
fun Interactor.getModuleConfiguration(): ConfigurationModule = moduleConfigurationOf(screen)

/** The title of this view's module: the configured one, else the module's default title. */
fun AndroidView<*>.getModuleTitle(): String {
    // An empty string is returned when the provider has no description or no title for the module.
    val id = screen.module.getId()
    return BaseApp.getApplication().assembly.getInstance(ModuleDescriptionProvider::class.java)
        .getModuleDescription(id)?.title.orEmpty()
}

@JvmName("moduleTitleOf")
fun getModuleTitle(view: AndroidView<*>): String = view.getModuleTitle()

/** The configured module of this interactor's screen (see [getModuleConfiguration]). */
val Interactor.moduleConfiguration: ConfigurationModule
    /**
     * The getter is renamed because the Interactor.getModuleConfiguration function already has its
     * default JVM signature.
     */
    @JvmName("interactorModuleConfiguration") get() = moduleConfigurationOf(screen)
