/*
 * Wraps the DAOs of all six tables of InfoDaoProvider. getCategories and getMaterial assemble the
 * catalogue from separate tables and join each material's statistic, while saveCategories and
 * saveMaterial store server data. The add methods record local actions both as pending rows and in
 * the statistics, and getUnsent and markSent drive the reporting. A statistic with an unsynced
 * local change keeps its values against server data until markSent flags it synced.
 */
package com.elberex.info.data.providers

import com.elberex.downloadable.Downloadable
import com.elberex.info.data.local.InfoCategory
import com.elberex.info.data.local.InfoMaterial
import com.elberex.info.data.local.InfoMaterialIsNew
import com.elberex.info.data.local.InfoMaterialStatistic
import com.elberex.info.data.local.InfoMaterialViewDate
import com.elberex.info.data.local.InfoSubCategory
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.table.TableUtils
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The info module's local data in one place: the materials (localized content) and the user's
 * statistics of them, with the views and "new" clears still to report to the server.
 */
@Singleton
class InfoCompoundProvider @Inject constructor(private val daoProvider: InfoDaoProvider) {
    /**
     * All six DAOs come from the same InfoDaoProvider, whose connectionSource the clearing methods
     * use as well.
     */
    private val materials: Dao<InfoMaterial, Int> = daoProvider.getDaoForClass(InfoMaterial::class.java)
    private val statistics: Dao<InfoMaterialStatistic, Int> = daoProvider.getDaoForClass(InfoMaterialStatistic::class.java)
    private val isNewClears: Dao<InfoMaterialIsNew, Int> = daoProvider.getDaoForClass(InfoMaterialIsNew::class.java)
    private val views: Dao<InfoMaterialViewDate, Int> = daoProvider.getDaoForClass(InfoMaterialViewDate::class.java)
    private val categories: Dao<InfoCategory, Int> = daoProvider.getDaoForClass(InfoCategory::class.java)
    private val subcategories: Dao<InfoSubCategory, Int> = daoProvider.getDaoForClass(InfoSubCategory::class.java)

    /** The materials that have a file to download. */
    val downloadableList: List<Downloadable>
        get() = materials.queryForAll().filter { !it.url.isNullOrEmpty() }

    /** How many materials are still new to the user. */
    val newCount: Int
        get() = statistics.queryBuilder().where().eq("is_new", true).countOf().toInt()

    /** The statistic of material [id] (none when the user did nothing with it yet). */
    fun getMaterialStatistic(id: Int): List<InfoMaterialStatistic> = listOfNotNull(statistics.queryForId(id))

    fun getCategoryIdByMaterialId(id: Int): Int? = materials.queryForId(id)?.categoryId

    /** Marks the material of [isNew] (in [categoryId]) as no longer new, to report to the server. */
    fun addMaterialStatisticIsNew(isNew: InfoMaterialIsNew, categoryId: Int) {
        isNew.categoryId = categoryId
        // Keyed by material id, so clearing the same material twice before a report leaves one
        // pending row.
        isNewClears.createOrUpdate(isNew)
        // A material the user never touched gets a fresh row with view date 0, already not new.
        val statistic = statistics.queryForId(isNew.id) ?: InfoMaterialStatistic(isNew.id, 0, false, false)
        statistic.setNew(false)
        // Marks a local change, so saveMaterial will not overwrite this row with server values
        // until markSent runs.
        statistic.synced = false
        statistics.createOrUpdate(statistic)
    }

    /** Keeps the first view of a material ([view]), to report to the server. */
    fun addMaterialStatisticView(view: InfoMaterialViewDate) {
        // Keyed by material id, so a later call for the same material replaces the pending date.
        views.createOrUpdate(view)
        // A fresh row stays new: viewing does not clear the mark here.
        val statistic = statistics.queryForId(view.id) ?: InfoMaterialStatistic(view.id, 0, false, true)
        statistic.setViewDate(view.date)
        statistic.synced = false
        statistics.createOrUpdate(statistic)
    }

    /**
     * The categories of [ids] (all when none is given), in their order, each with its subcategories
     * and their materials (with the user's statistics).
     */
    fun getCategories(vararg ids: Int): List<InfoCategory> {
        // With no ids, every category is loaded; otherwise an IN query runs on the id column.
        // Example: getCategories(4, 9) returns at most those two, and unknown ids are simply
        // missing.
        val found = if (ids.isEmpty()) categories.queryForAll() else categories.queryBuilder().where().`in`("id", ids.toList()).query()
        // Categories and their subcategories are sorted by ascending order, so orders 2, 0, 1 come
        // out as 0, 1, 2; materials keep the order the query returns.
        return found.sortedBy { it.order }.onEach { category ->
            category.subcategories = subcategories.queryForEq("category_id", category.id).sortedBy { it.order }.onEach { subcategory ->
                subcategory.materials = materials.queryForEq("subcategory_id", subcategory.id).onEach(::joinStatistic)
            }
        }
    }

    fun getCategoryName(categoryId: Int): String? = categories.queryForId(categoryId)?.name

    fun materialExists(id: Int): Boolean = materials.idExists(id)

    /** Material [id] with the user's statistic, or null when it is not kept. */
    fun getMaterial(id: Int): InfoMaterial? = materials.queryForId(id)?.also(::joinStatistic)

    /**
     * Keeps [fetched] categories (with their subcategories and materials) in place of those stored
     * under the same ids; the statistics the server sent replace the stored ones that are synced.
     */
    fun saveCategories(fetched: List<InfoCategory>) {
        // For each fetched category, the stored subcategories and their materials are deleted
        // first, so ones the server dropped vanish. Categories not in fetched, and all statistics
        // rows, are left untouched.
        fetched.forEach { category ->
            subcategories.queryForEq("category_id", category.id).forEach { old ->
                materials.delete(materials.queryForEq("subcategory_id", old.id))
                subcategories.delete(old)
            }
            categories.createOrUpdate(category)
            // Each subcategory is given its parent's id before storing, because getCategories
            // looks subcategories up by category_id.
            category.subcategories.forEach { subcategory ->
                subcategory.categoryId = category.id
                subcategories.createOrUpdate(subcategory)
                subcategory.materials.forEach { saveMaterial(it, category.id, subcategory.id) }
            }
        }
    }

    /** Keeps [material] of [categoryId] and [subcategoryId], as [saveCategories] does. */
    fun saveMaterial(material: InfoMaterial, categoryId: Int, subcategoryId: Int) {
        material.categoryId = categoryId
        material.subcategoryId = subcategoryId
        // Fills url and size from the attachment, so downloadableList sees the file.
        material.recalculateDownloadable()
        materials.createOrUpdate(material)
        material.statistic?.let { fetched ->
            val stored = statistics.queryForId(material.id)
            // Server values win only where no row exists or the stored row is synced. For example,
            // a view recorded offline (synced false) keeps its local date even if the server sends
            // 0.
            if (stored == null || stored.synced) {
                statistics.createOrUpdate(InfoMaterialStatistic(material.id, fetched.viewDate, true, fetched.isNew))
            }
        }
    }

    /** The views not yet reported to the server. */
    fun getUnsentViews(): List<InfoMaterialViewDate> = views.queryForAll()

    /** The "new" clears not yet reported to the server. */
    fun getUnsentIsNew(): List<InfoMaterialIsNew> = isNewClears.queryForAll()

    /** The server has [sentViews] and [sentIsNew]: they are no longer kept to send. */
    fun markSent(sentViews: List<InfoMaterialViewDate>, sentIsNew: List<InfoMaterialIsNew>) {
        // Rows are deleted by their ids; the statistics with those ids are then flagged synced, so
        // saveMaterial may overwrite them again.
        views.delete(sentViews)
        isNewClears.delete(sentIsNew)
        (sentViews.map { it.id } + sentIsNew.map { it.id }).forEach { id ->
            statistics.queryForId(id)?.let {
                it.synced = true
                statistics.update(it)
            }
        }
    }

    private fun joinStatistic(material: InfoMaterial) {
        // The stored statistic wins; without one, the object keeps whatever statistic it already
        // had.
        material.statistic = statistics.queryForId(material.id) ?: material.statistic
    }

    /** Deletes the localized content (the catalogue); the user's statistics stay. */
    fun deleteContentData() {
        // Statistics, views and new-mark clears stay, so pending reports survive a content reload.
        listOf(InfoCategory::class.java, InfoSubCategory::class.java, InfoMaterial::class.java)
            .forEach { TableUtils.clearTable(daoProvider.connectionSource, it) }
    }

    /** Deletes all the module's local data. */
    fun clear() {
        listOf(InfoCategory::class.java, InfoSubCategory::class.java, InfoMaterial::class.java, InfoMaterialStatistic::class.java, InfoMaterialIsNew::class.java, InfoMaterialViewDate::class.java)
            .forEach { TableUtils.clearTable(daoProvider.connectionSource, it) }
    }
}
