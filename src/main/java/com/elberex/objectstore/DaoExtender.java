/*
 * Wraps one table's DAO with the reads, writes and deletes that the stores share. The constructor
 * fetches the DAO from the provider once, and every method then goes through it. The batch methods
 * synchronize on that DAO, so batch writes through the same DAO run one at a time. Subclasses add
 * their own queries on the same field.
 */
package com.elberex.objectstore;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * The rows of one table of an {@link AndroidDaoProvider}: the common reads and writes, with the
 * table's {@link #dao} open to subclasses for their own queries. Writes replace rows of the same id.
 * A null object or list is ignored.
 *
 * @param <ID> the type of the table's id
 * @param <T>  the table class
 */
public class DaoExtender<ID, T> {
    /**
     * Set once in the constructor. Subclasses may query it, and the batch methods use it as their
     * lock.
     */
    protected final Dao<T, ID> dao;

    public DaoExtender(AndroidDaoProvider daoProvider, Class<T> tableClass) throws SQLException {
        // Throws when the provider cannot build the DAO, so no wrapper exists without one.
        dao = daoProvider.getDaoForClass(tableClass);
    }

    /** The row of this id, or null. */
    public T getObject(ID id) throws SQLException {
        return dao.queryForId(id);
    }

    /** The row of this id, read when subscribed; a NoSuchElementException when there is none. */
    public io.reactivex.Single<T> getSingle(ID id) {
        // fromCallable defers the query until subscription, and it delivers a SQL error through
        // the Single's error path instead of throwing here.
        return io.reactivex.Single.fromCallable(() -> {
            T object = dao.queryForId(id);
            // A Single cannot emit null, so a missing row becomes an error instead.
            if (object == null) {
                throw new java.util.NoSuchElementException("No row of id " + id);
            }
            return object;
        });
    }

    /**
     * Every row of the table, with no order requested.
     */
    public List<T> getList() throws SQLException {
        return dao.queryForAll();
    }

    /** Inserts the row, or updates the row of the same id. */
    public void addObject(T object) throws SQLException {
        if (object != null) {
            dao.createOrUpdate(object);
        }
    }

    /**
     * {@link #addObject} for each, in one batch. A batch takes the dao's lock (ORMLite's
     * createOrUpdate holds it while it waits for the database) before it holds the database, so it
     * does not deadlock with a write of another thread.
     */
    public void addList(final List<T> list) throws Exception {
        if (list == null) {
            return;
        }
        // Locking on the dao also keeps two batches on this DAO from interleaving.
        synchronized (dao) {
            // callBatchTasks runs the whole loop as one batch call, and an exception at any row
            // leaves the whole call with that exception.
            dao.callBatchTasks(() -> {
                // Each row is inserted or updated by id, as addObject does. If the list holds the
                // same id twice, the later object's values are the ones kept.
                for (T object : list) {
                    dao.createOrUpdate(object);
                }
                return null;
            });
        }
    }

    /**
     * Replaces every row of the table by the rows of the list, in one batch. The rows are written
     * here, not through {@link #addList}: a batch inside a batch leaves ORMLite (Android) with its
     * transaction level raised and a transaction open on this thread, which blocks the database.
     */
    public void set(final List<T> list) throws Exception {
        synchronized (dao) {
            dao.callBatchTasks(() -> {
                // The delete runs inside the same batch, before the new rows are written. A null
                // list just empties the table.
                deleteAll();
                if (list != null) {
                    for (T object : list) {
                        dao.createOrUpdate(object);
                    }
                }
                return null;
            });
        }
    }

    public void deleteAll() throws SQLException {
        // A delete builder with no where clause removes every row.
        dao.deleteBuilder().delete();
    }

    /** Deletes the row of this id. */
    public void deleteObject(ID id) throws SQLException {
        // An id with no row deletes nothing.
        dao.deleteById(id);
    }

    /** Deletes the rows whose column {@code columnName} holds one of {@code ids}. */
    public void deleteListByIds(List<?> ids, String columnName) throws SQLException {
        // Null or empty ids return at once, without touching the table.
        if (ids == null || ids.isEmpty()) {
            return;
        }
        com.j256.ormlite.stmt.DeleteBuilder<T, ID> builder = dao.deleteBuilder();
        // For example, ids [1, 2] on column "user_id" delete every row whose user_id is 1 or 2.
        builder.where().in(columnName, ids);
        builder.delete();
    }

    /** The rows whose column {@code columnName} holds one of {@code ids}; SQL errors give an empty list. */
    public List<T> getListByIds(List<?> ids, String columnName) {
        try {
            // Builds WHERE columnName IN (ids) and returns the matching rows.
            return dao.queryBuilder().where().in(columnName, ids).query();
        } catch (SQLException e) {
            e.printStackTrace();
            // The error is printed and a new empty list is returned. Callers therefore cannot tell
            // a failed query from one with no match.
            return new java.util.ArrayList<>();
        }
    }

    /**
     * Deletes the rows matching these objects. A null or empty list is skipped.
     */
    public void deleteListObjects(List<T> list) throws SQLException {
        if (list != null && !list.isEmpty()) {
            dao.delete(list);
        }
    }
}
