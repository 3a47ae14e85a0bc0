package com.elberex.screens.android.app.activity

/**
 * An activity that shows one module on its own.
 */
abstract class ModuleActivity : ContainerActivity()
