/*
 * Per-material statistic row keyed by material id. InfoCompoundProvider writes it when the user
 * views a material or clears its new mark, and when it saves values sent by the server.
 */
package com.elberex.info.data.local;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * What the user did with info material {@code id}: when they first viewed it (seconds, 0 when
 * never), whether that is known to the server ({@code synced}) and whether the material is still
 * new to them. Java, so that Kotlin callers read {@code isNew()} and {@code getViewDate()} as the
 * properties {@code isNew} and {@code viewDate} too.
 */
@DatabaseTable(tableName = "info_material_statistics")
public class InfoMaterialStatistic {
    @DatabaseField(id = true)
    private int id;

    @DatabaseField(columnName = "view_date")
    private int viewDate;

    /**
     * False while a local change has not been reported; saveMaterial keeps server values out of
     * such rows until markSent sets this back to true.
     */
    @DatabaseField
    private boolean synced;

    /**
     * Defaults to true, so a row built by the no-argument constructor starts out as new.
     */
    @DatabaseField(columnName = "is_new")
    private boolean isNew = true;

    public InfoMaterialStatistic() {
    }

    public InfoMaterialStatistic(int id, int viewDate, boolean synced, boolean isNew) {
        this.id = id;
        this.viewDate = viewDate;
        this.synced = synced;
        this.isNew = isNew;
    }

    public int getId() {
        return id;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public int getViewDate() {
        return viewDate;
    }

    public void setViewDate(int viewDate) {
        this.viewDate = viewDate;
    }

    public boolean getSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }
}
