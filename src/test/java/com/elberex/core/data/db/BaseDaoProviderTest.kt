/*
 * Writes a users_storage database by raw SQL at version 11 before the app opens it. The user
 * provider then reads account 7 through ORMLite, which raises the schema to version 12. The
 * account must keep its old column values, with a later column reading false. The domain table
 * must come back empty, so it was recreated rather than migrated.
 */
package com.elberex.core.data.db

import android.database.sqlite.SQLiteDatabase
import com.elberex.core.app.BaseApp
import com.elberex.core.data.user.Domain
import com.elberex.core.providers.UserDaoProvider
import com.elberex.core.providers.UserProvider
import com.elberex.TestApp
import com.j256.ormlite.dao.Dao
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** C2: local ORMLite databases and migrations. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class BaseDaoProviderTest {
    private val app = BaseApp.getApplication()

    @Test
    fun upgradeMigratesTheAnnotatedTableAndRecreatesTheOther() {
        // "users_storage" as version 11 left it: an account without the later columns, and a domain
        val file = app.getDatabasePath("users_storage").apply { parentFile!!.mkdirs() }
        // use closes the handle, so the app's helper opens the file fresh, sees version 11 and
        // runs its upgrade.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE usertable (id INTEGER PRIMARY KEY, companyId INTEGER, login VARCHAR, savePassword BOOLEAN)")
            db.execSQL("INSERT INTO usertable VALUES (?, ?, ?, ?)", arrayOf<Any>(7, 1, "ZW5jcnlwdGVk", 1))
            db.execSQL("CREATE TABLE domain (id INTEGER PRIMARY KEY AUTOINCREMENT, domain VARCHAR)")
            db.execSQL("INSERT INTO domain (domain) VALUES (?)", arrayOf<Any>("old.example.com"))
            db.version = 11
        }

        // This first read of account 7 opens the database and runs the migration.
        val account = app.assembly.getInstance(UserProvider::class.java).getObject(7)!!

        assertEquals(1, account.companyId)
        assertEquals("ZW5jcnlwdGVk", account.login)
        assertTrue(account.savePassword)
        // biometryWasShown had no column in the old table, so it reads false after the upgrade.
        assertFalse(account.biometryWasShown)
        val domains = app.assembly.getInstance(UserDaoProvider::class.java).getDaoForClass<Dao<Domain, Int>>(Domain::class.java)
        // The domain row written above is gone, so this table was dropped and created again.
        assertEquals(0L, domains.countOf())
        assertEquals(12, app.assembly.getInstance(UserDaoProvider::class.java).readableDatabase.version)
    }
}
