/*
 * Maps an event, as the server sends it, to the ORMLite table "events", and can also be serialized
 * whole. Its materials and custom PDF settings are each stored as one serialized blob column.
 * Equality and hash rest only on id, so a fresh copy from the server matches the stored copy in
 * sets and lists even when other fields differ.
 */
package com.elberex.core.services.events;

import com.elberex.core.data.api.PdfSettings;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * An event (or, without dates, a plan) as the server sends it and the events store keeps it.
 * Dates are in seconds; flags are 0 or 1. userStatus: 0 not signed up, 1 going, 2 under
 * consideration, 3 declined, 4 waiting for attendance confirmation, 5 attended, 6 missed.
 * type: 1 offline, 2 online, 3 Zoom; visitType 1 compulsory, 2 optional.
 * Java, so that its flags are read both as fields and through isNew()/isFavorite()/isLimitReached().
 */
@DatabaseTable(tableName = "events")
public class EventDto implements Serializable {
    /**
     * The primary key of the table and the only value that equals and hashCode compare.
     */
    @DatabaseField(id = true)
    public int id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String description;
    @DatabaseField(columnName = "start_date")
    public long startDate;
    @DatabaseField(columnName = "end_date")
    public long endDate;
    @DatabaseField(columnName = "register_end_date")
    public long registerEndDate;
    @DatabaseField(columnName = "without_date")
    public int withoutDate;
    @DatabaseField(columnName = "visit_type")
    public int visitType;
    @DatabaseField(columnName = "type")
    public int type;
    @DatabaseField
    public String url;
    @DatabaseField
    public String address;
    /**
     * Empty rather than null until a value is set.
     */
    @DatabaseField(columnName = "trainer_name")
    public String trainerName = "";
    @DatabaseField(columnName = "trainer_organization")
    public String trainerOrganization;
    @DatabaseField(columnName = "admin_comment")
    public String adminComment;
    @DatabaseField
    public String schedule;
    @DatabaseField(columnName = "user_status")
    public int userStatus;
    @DatabaseField(columnName = "is_limit_reached")
    public int isLimitReached;
    @DatabaseField(columnName = "confirm_visit")
    public int confirmVisit;
    @DatabaseField(columnName = "is_new")
    public int isNew;
    @DatabaseField(columnName = "is_favorite")
    public int isFavorite;
    @DatabaseField(columnName = "is_rating")
    public int isRating;
    /**
     * Boxed, so it may be null, where the int fields default to 0.
     */
    @DatabaseField
    public Integer points;
    @DatabaseField(columnName = "max_points")
    public Integer maxPoints;
    /**
     * Stored as a serialized blob in one column, so EventMaterials has to stay Serializable.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public EventMaterials materials;
    /**
     * Also stored as a serialized blob, which needs PdfSettings to be serializable.
     */
    @DatabaseField(columnName = "custom_settings", dataType = DataType.SERIALIZABLE)
    public PdfSettings customSettings;

    /**
     * Returns the 0 or 1 flag, not a boolean, despite the is prefix; compare it with 1, as
     * eventsFavorite does with the field.
     */
    public int isNew() {
        return isNew;
    }

    public void setNew(int isNew) {
        this.isNew = isNew;
    }

    public int isFavorite() {
        return isFavorite;
    }

    public void setFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public int isLimitReached() {
        return isLimitReached;
    }

    /** True when the user may still sign up: not signed up, places left and registration still open. */
    public boolean canPartisipate() {
        // Compares seconds. For example, currentTimeMillis 1_700_000_000_500 / 1000 gives
        // 1_700_000_000, which must be strictly below registerEndDate; a registerEndDate of 0
        // makes it false. Any isLimitReached value other than 1 counts as places left.
        return userStatus == 0 && isLimitReached != 1 && System.currentTimeMillis() / 1000 < registerEndDate;
    }

    /** Events are the same event when their ids are. */
    @Override
    public boolean equals(Object other) {
        // instanceof also rejects null, so equals(null) is false.
        return other instanceof EventDto && ((EventDto) other).id == id;
    }

    @Override
    public int hashCode() {
        // The id itself serves as the hash, which keeps it consistent with equals.
        return id;
    }
}
