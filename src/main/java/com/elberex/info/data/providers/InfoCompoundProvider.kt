package com.elberex.info.data.providers

import com.elberex.downloadable.Downloadable
import com.elberex.info.data.local.InfoMaterial
import com.elberex.info.data.local.InfoMaterialIsNew
import com.elberex.info.data.local.InfoMaterialStatistic
import com.elberex.info.data.local.InfoMaterialViewDate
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
    private val materials: Dao<InfoMaterial, Int> = daoProvider.getDaoForClass(InfoMaterial::class.java)
    private val statistics: Dao<InfoMaterialStatistic, Int> = daoProvider.getDaoForClass(InfoMaterialStatistic::class.java)
    private val isNewClears: Dao<InfoMaterialIsNew, Int> = daoProvider.getDaoForClass(InfoMaterialIsNew::class.java)
    private val views: Dao<InfoMaterialViewDate, Int> = daoProvider.getDaoForClass(InfoMaterialViewDate::class.java)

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
        isNewClears.createOrUpdate(isNew)
        val statistic = statistics.queryForId(isNew.id) ?: InfoMaterialStatistic(isNew.id, 0, false, false)
        statistic.setNew(false)
        statistics.createOrUpdate(statistic)
    }

    /** Keeps the first view of a material ([view]), to report to the server. */
    fun addMaterialStatisticView(view: InfoMaterialViewDate) {
        views.createOrUpdate(view)
        val statistic = statistics.queryForId(view.id) ?: InfoMaterialStatistic(view.id, 0, false, true)
        statistic.setViewDate(view.date)
        statistic.synced = false
        statistics.createOrUpdate(statistic)
    }

    /** Deletes the localized content (the materials); the user's statistics stay. */
    fun deleteContentData() {
        TableUtils.clearTable(daoProvider.connectionSource, InfoMaterial::class.java)
    }

    /** Deletes all the module's local data. */
    fun clear() {
        listOf(InfoMaterial::class.java, InfoMaterialStatistic::class.java, InfoMaterialIsNew::class.java, InfoMaterialViewDate::class.java)
            .forEach { TableUtils.clearTable(daoProvider.connectionSource, it) }
    }
}
