/*
 * Forwards core app events to the analytics manager under fixed names: database migration
 * failures, drawer clicks and certificate clicks.
 */
package com.elberex.core.services.analytics

import javax.inject.Inject
import javax.inject.Singleton

/**
 * The analytics actions of the app's core: database upgrades, the drawer and certificates.
 */
@Singleton
class CoreAnalyticService @Inject constructor(private val tracker: AnalyticManager) {

    /** A table's rows could not be migrated from [oldVersion] to [newVersion] and were lost. */
    fun sendDatabaseTableMigrationError(table: String, oldVersion: Int, newVersion: Int, message: String?) {
        // The table name is part of the action name, so each table's failures form their own
        // action, such as db_migration_error_users; a null message is sent as a null error value.
        tracker.sendAction(
            "db_migration_error_$table",
            Attribute("old_version", oldVersion.toString()),
            Attribute("new_version", newVersion.toString()),
            Attribute("error", message),
        )
    }

    fun sendDrawerMenuClickNew() {
        tracker.sendAction("drawer_menu_new_btn")
    }

    fun sendCertificateShareEvent() {
        tracker.sendAction("certificate_share_btn")
    }
}
