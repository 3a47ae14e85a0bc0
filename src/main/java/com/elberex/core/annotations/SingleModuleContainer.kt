package com.elberex.core.annotations

import javax.inject.Qualifier

/** The activity class that hosts a module on its own. */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class SingleModuleContainer
