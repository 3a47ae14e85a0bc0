/*
 * Maps a module type string to a router class and gets the router instance from the app assembly.
 * Several types share one router: learning items and learning programs use one, and evaluations
 * and competencies use another. How many instances exist depends on how the assembly scopes each
 * router class.
 */
package com.elberex.modules

import com.elberex.tasks.TasksRouter
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.results.ResultsAndroidRouter
import com.elberex.rating.RatingRouter
import com.elberex.info.InfoAndroidRouter
import com.elberex.discover.DiscoverRouter
import com.elberex.events.EventsRouter
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.profile.ProfileAndroidRouter
import com.elberex.message_chat.MessagesChatAndroidRouter
import com.elberex.core.app.BaseApp
import com.elberex.core.module.RouterFactory
import com.elberex.modules.auth.ElberexAuthRouter
import com.elberex.screens.routing.RouterWrapper

/**
 * The routers of the app's module types, from the assembly.
 */
class ElberexRouterFactory : RouterFactory {
    /**
     * Keys must match the type strings that module configurations carry. The authorization key
     * reuses the module factory's constant, so the two names cannot differ.
     */
    private val routers: Map<String, Class<out RouterWrapper>> = mapOf(
        "tasks" to TasksRouter::class.java,
        "learning_items" to LearningProgramsRouter::class.java,
        "learning_programs" to LearningProgramsRouter::class.java,
        "evaluations" to AttestationAndroidRouter::class.java,
        "competencies" to AttestationAndroidRouter::class.java,
        ElberexLegacyModuleFactory.TYPE_AUTHORIZATION to ElberexAuthRouter::class.java,
        "events" to EventsRouter::class.java,
        "team" to MyTeamAndroidRouter::class.java,
        "dashboard" to ProfileAndroidRouter::class.java,
        "messages" to MessagesChatAndroidRouter::class.java,
        "results" to ResultsAndroidRouter::class.java,
        "achievements" to RatingRouter::class.java,
        "infos" to InfoAndroidRouter::class.java,
        "discovers" to DiscoverRouter::class.java
    )

    /**
     * An unknown type yields null, which makes ElberexLegacyModuleFactory return no module for
     * that id.
     */
    override fun create(type: String): RouterWrapper? =
        routers[type]?.let { BaseApp.getApplication().assembly.getInstance(it) }
}
