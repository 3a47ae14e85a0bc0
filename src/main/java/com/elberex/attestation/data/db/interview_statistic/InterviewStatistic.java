/*
 * Maps the user's record of an interview to the "interview_statistics" table, keyed by the
 * interview's id. A record starts either empty for an id or from the server's StatisticItemDTO;
 * after that, only the changed flag and the timestamp can be set.
 */
package com.elberex.attestation.data.db.interview_statistic;

import com.elberex.attestation.data.dto.statistic.StatisticItemDTO;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The user's record of an interview ({@link #getId}: the interview's id): whether it was held
 * ({@link #getCompleted}), whether it changed on the device since it was last sent, and the
 * server's time of the record.
 */
@DatabaseTable(tableName = "interview_statistics")
public class InterviewStatistic {
    @DatabaseField(id = true, columnName = "id")
    private int id;
    @DatabaseField(columnName = "completed")
    private boolean completed;
    @DatabaseField(columnName = "changed")
    private boolean changed;
    @DatabaseField(columnName = "timestamp")
    private long timestamp;

    /**
     * ORMLite uses this no-argument constructor to build the rows it reads.
     */
    InterviewStatistic() {
    }

    /** The empty record of interview [id]. */
    public InterviewStatistic(int id) {
        this.id = id;
    }

    /** The server's record [dto]. */
    public InterviewStatistic(StatisticItemDTO dto) {
        // A missing server id becomes 0, and completed is true only for the value 1. changed stays
        // false, so a record from the server starts as unchanged.
        id = dto.getId() != null ? dto.getId() : 0;
        completed = dto.getCompleted() == 1;
        timestamp = dto.getTimestamp();
    }

    public int getId() {
        return id;
    }

    public boolean getCompleted() {
        return completed;
    }

    public boolean getChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
