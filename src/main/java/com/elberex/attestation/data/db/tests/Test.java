/*
 * Stores a test row built from the server's test DTO, and reads its questions back through the
 * ORMLite foreign collection. The constructor folds the optional stored level and the module's
 * settings into the row. The two flags are the only state changed after building, through their
 * setters.
 */
package com.elberex.attestation.data.db.tests;

import com.elberex.core.data.attestation.AttestationItemDTO;
import com.elberex.core.data.common.TestSettings;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * A test kept on the device: its level, the points each question gives ({@link #getScores}), how
 * many times it may be taken, its settings (the module's with its own over them), whether it is
 * new to the user or was checked by a reviewer, and its questions.
 */
@DatabaseTable(tableName = "tests")
public class Test {
    /**
     * The server's id is the primary key, so storing the same test again writes over its row.
     */
    @DatabaseField(id = true, columnName = "id")
    private int id;
    @DatabaseField(columnName = "level_id")
    private int levelId;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "description")
    private String description;
    @DatabaseField(columnName = "sort_order")
    private int order;
    @DatabaseField(columnName = "scores")
    private int scores;
    @DatabaseField(columnName = "turns_count")
    private int turnsCount;
    @DatabaseField(columnName = "question_count")
    private int questionCount;
    @DatabaseField(columnName = "updated_at")
    private long updatedAt;
    @DatabaseField(columnName = "is_new")
    private boolean isNew;
    @DatabaseField(columnName = "is_checked")
    private boolean isChecked;
    @DatabaseField(columnName = "settings", dataType = DataType.SERIALIZABLE)
    private TestSettings testSettings;
    /**
     * ORMLite fills this only for rows it reads, ordered by each question's own sort_order column.
     */
    @ForeignCollectionField(orderColumnName = "sort_order")
    private ForeignCollection<TestQuestion> questions;

    /**
     * ORMLite needs this constructor to build rows it reads.
     */
    Test() {
    }

    /** The server's test [dto] in [level] (when it is stored already), with [settings] under its own. */
    public Test(AttestationItemDTO dto, TestLevel level, TestSettings settings) {
        id = dto.getId();
        // When the stored level is given, its id wins over the one in the DTO.
        levelId = level != null ? level.getId() : dto.getLevelId();
        name = dto.getName();
        description = dto.getDescription();
        order = dto.getOrder();
        scores = dto.getScores();
        turnsCount = dto.getTurnsCount();
        // Counted from the DTO's question list, and 0 when the DTO carries none.
        questionCount = dto.getQuestions() != null ? dto.getQuestions().size() : 0;
        updatedAt = dto.getUpdatedAt();
        // The server sends both flags as numbers, and only 1 reads as true.
        isNew = dto.isNew() == 1;
        isChecked = dto.isChecked() == 1;
        testSettings = settings != null ? settings.merge(dto.getSettings()) : dto.getSettings();
    }

    public int getId() {
        return id;
    }

    public int getLevelId() {
        return levelId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getOrder() {
        return order;
    }

    public int getScores() {
        return scores;
    }

    public int getTurnsCount() {
        return turnsCount;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    /** The points of a test with every answer right. */
    public int getMaxScores() {
        // For example, 10 questions at 2 points each give 20.
        return questionCount * scores;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public TestSettings getTestSettings() {
        return testSettings;
    }

    /** The questions in their order; none for a test not read from the database. */
    public List<TestQuestion> getQuestions() {
        // Copying into a plain list means changing the result never touches the foreign collection
        // or its table.
        return questions != null ? new ArrayList<>(questions) : new ArrayList<>();
    }
}
