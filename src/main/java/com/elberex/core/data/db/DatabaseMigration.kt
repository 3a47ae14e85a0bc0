package com.elberex.core.data.db

import kotlin.reflect.KClass

/**
 * Keeps the rows of the annotated table class on a database upgrade: [BaseDaoProvider] recreates
 * the table and moves each old row through a new instance of [migration]. Tables without it are
 * dropped and recreated empty.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class DatabaseMigration(val migration: KClass<out TableMigration>)
