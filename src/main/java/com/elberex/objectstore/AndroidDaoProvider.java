/*
 * Base helper for the app's ORMLite databases. A subclass names its table classes, and onCreate
 * builds those tables. The table wrappers take their DAOs from the cached lookup here, so each
 * wrapper must be built after the helper exists.
 */
package com.elberex.objectstore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * An ORMLite SQLite database made of the tables a subclass lists in {@link #getTables()}: they are
 * created with the database, and their DAOs are handed out by {@link #getDaoForClass(Class)}.
 * What happens on a version change is the subclass's {@code onUpgrade}.
 */
public abstract class AndroidDaoProvider extends OrmLiteSqliteOpenHelper {

    /**
     * Passes the name, cursor factory and version to ORMLite's helper. When the version rises,
     * Android calls onUpgrade instead of onCreate.
     */
    public AndroidDaoProvider(Context context, String databaseName,
                              SQLiteDatabase.CursorFactory cursorFactory, int databaseVersion) {
        super(context, databaseName, cursorFactory, databaseVersion);
    }

    /** The table classes (ORMLite-annotated) of this database. */
    public abstract Class<?>[] getTables();

    /**
     * Android calls this only when the database file is first created.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // getTables is read on each creation, and its tables are built in the order returned.
            for (Class<?> table : getTables()) {
                // IfNotExists keeps creation from failing when a table is already there.
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            // onCreate cannot declare the checked SQLException, so it is rethrown unchecked and
            // opening the database fails.
            throw new IllegalStateException(e);
        }
    }

    /** The cached DAO of a table class of this database. */
    @SuppressWarnings("unchecked")
    public <D extends Dao<?, ?>> D getDaoForClass(Class<?> clazz) throws SQLException {
        // The unchecked cast lets each caller choose its DAO type. A wrong choice only fails
        // later, where the DAO is used as that type.
        return (D) getDao((Class<Object>) clazz);
    }
}
