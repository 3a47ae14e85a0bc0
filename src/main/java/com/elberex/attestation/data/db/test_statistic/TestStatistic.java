/*
 * Maps the user's record of a test to the "test_statistics" table, keyed by the test's id, and
 * works out the last attempt's results. A record starts either empty for an id or from the
 * server's StatisticItemDTO, which may keep the device's own last answers. After an attempt,
 * addLastUserResults turns the given answers into results, each with a status, and
 * getLastTestCompletionScore and hasOpenQuestionAnswers read those results back. Both answer lists
 * take Java-serialized columns, so TestUserResult must stay Serializable.
 */
package com.elberex.attestation.data.db.test_statistic;

import com.elberex.attestation.data.db.tests.TestQuestion;
import com.elberex.attestation.data.dto.statistic.StatisticItemDTO;
import com.elberex.finaltest.data.common.McqOptionItem;
import com.elberex.finaltest.data.common.TestCommon;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The user's record of a test ({@link #getId}: the test's id): the turns used, the best
 * attempt's points and answers ({@link #getUserScores}, {@link #getUserResults}) and the last
 * attempt's, the times of the last attempt, whether open answers await a reviewer
 * ({@link #isChecking}), whether it changed on the device since it was last sent
 * ({@link #getChanged}), and the server's time of the record.
 */
@DatabaseTable(tableName = "test_statistics")
public class TestStatistic {
    @DatabaseField(id = true, columnName = "id")
    private int id;
    @DatabaseField(columnName = "current_turn")
    private int currentTurn;
    @DatabaseField(columnName = "start_time")
    private long startTime;
    @DatabaseField(columnName = "complete_date")
    private long completeDate;
    @DatabaseField(columnName = "completed")
    private int completed;
    @DatabaseField(columnName = "user_scores")
    private int userScores;
    @DatabaseField(columnName = "last_user_scores")
    private int lastUserScores;
    /**
     * The best attempt's answers; the list starts empty, not null.
     */
    @DatabaseField(columnName = "user_results", dataType = DataType.SERIALIZABLE)
    private ArrayList<TestUserResult> userResults = new ArrayList<>();
    @DatabaseField(columnName = "last_user_results", dataType = DataType.SERIALIZABLE)
    private ArrayList<TestUserResult> lastUserResults = new ArrayList<>();
    @DatabaseField(columnName = "changed")
    private boolean changed;
    @DatabaseField(columnName = "checking")
    private boolean checking;
    @DatabaseField(columnName = "timestamp")
    private long timestamp;

    /**
     * ORMLite uses this no-argument constructor to build the rows it reads.
     */
    TestStatistic() {
    }

    /** The empty record of test [id]. */
    public TestStatistic(int id) {
        this.id = id;
    }

    /**
     * The server's record [dto]; the last attempt's answers are the device's [lastUserResults] when
     * the server counts the same turns ([sameTurn]), else the server's.
     */
    public TestStatistic(StatisticItemDTO dto, List<TestUserResult> lastUserResults, boolean sameTurn) {
        // A missing server id becomes 0, and checking is true only for 1. changed stays false, so
        // a record from the server starts as unchanged.
        id = dto.getId() != null ? dto.getId() : 0;
        currentTurn = dto.getCurrentTurn();
        startTime = dto.getStartTime();
        completeDate = dto.getCompleteDate();
        completed = dto.getCompleted();
        userScores = dto.getUserScores();
        lastUserScores = dto.getLastUserScores();
        checking = dto.isChecking() == 1;
        timestamp = dto.getTimestamp();
        // Copied into a new list, so later changes to the DTO's list don't reach this record; a
        // null list becomes an empty one.
        userResults = new ArrayList<>(dto.getUserResults() != null ? dto.getUserResults() : new ArrayList<>());
        // Example: with sameTurn and three results kept on the device, those three stay. With
        // sameTurn but none kept, or without sameTurn, the server's last results are used, and if
        // it sent none, the best attempt's. The last list is therefore never null.
        List<TestUserResult> last = sameTurn && lastUserResults != null && !lastUserResults.isEmpty()
                ? lastUserResults
                : dto.getLastUserResults() != null ? dto.getLastUserResults() : userResults;
        this.lastUserResults = new ArrayList<>(last);
    }

    /** Takes [answers] (by question id) to [questions] as the last attempt's answers. */
    public void addLastUserResults(List<TestQuestion> questions, Map<Integer, List<McqOptionItem>> answers) {
        // Builds a fresh list in the order of the questions, with one result per question even
        // when it is unanswered (no picks, null text). Answers keyed by ids that are not among the
        // questions are ignored. The new list replaces the previous one, and neither
        // lastUserScores nor changed is touched here, so callers set those themselves.
        ArrayList<TestUserResult> results = new ArrayList<>();
        for (TestQuestion question : questions) {
            List<McqOptionItem> given = answers.get(question.getId());
            List<Integer> picked = new ArrayList<>();
            String text = null;
            if (given != null) {
                for (McqOptionItem item : given) {
                    // An item with text carries the open answer, and the last such item's text
                    // wins; any other item adds its option id to the picks.
                    if (item.getText() != null) {
                        text = item.getText();
                    } else {
                        picked.add(item.getId());
                    }
                }
            }
            TestUserResult result = new TestUserResult(question.getId(), picked, text, null, null, null);
            // Open questions are not scored here: an answered one waits for a reviewer (checking)
            // and an unanswered one fails. Any other question succeeds only with a completion
            // score of exactly 1.
            if (question.isOpen()) {
                result.setStatus(result.isQuestionAnswered() ? TestUserResult.STATUS_CHECKING : TestUserResult.STATUS_FAIL);
            } else {
                result.setStatus(result.getQuestionCompletionScore(question) == 1
                        ? TestUserResult.STATUS_SUCCESS : TestUserResult.STATUS_FAIL);
            }
            results.add(result);
        }
        lastUserResults = results;
    }

    /** How many questions of [test] the last attempt answered right. */
    public int getLastTestCompletionScore(TestCommon test) {
        int count = 0;
        // Each result is matched to the test's question by id and adds that question's score.
        // Results whose id is not in the test add nothing, and an empty list gives 0. Example:
        // scores of 1, 0 and 1 give 2.
        for (TestUserResult result : lastUserResults) {
            for (TestQuestion question : test.getQuestions()) {
                if (question.getId() == result.getId()) {
                    count += result.getQuestionCompletionScore(question);
                }
            }
        }
        return count;
    }

    /** Whether the last attempt has open answers that await a reviewer. */
    public boolean hasOpenQuestionAnswers() {
        // Only the last attempt's results are checked, not the best attempt's.
        for (TestUserResult result : lastUserResults) {
            if (TestUserResult.STATUS_CHECKING.equals(result.getStatus())) {
                return true;
            }
        }
        return false;
    }

    public int getId() {
        return id;
    }

    public int getCurrentTurn() {
        return currentTurn;
    }

    public void setCurrentTurn(int currentTurn) {
        this.currentTurn = currentTurn;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getCompleteDate() {
        return completeDate;
    }

    public void setCompleteDate(long completeDate) {
        this.completeDate = completeDate;
    }

    public int getCompleted() {
        return completed;
    }

    public void setCompleted(int completed) {
        this.completed = completed;
    }

    public int getUserScores() {
        return userScores;
    }

    public void setUserScores(int userScores) {
        this.userScores = userScores;
    }

    public int getLastUserScores() {
        return lastUserScores;
    }

    public void setLastUserScores(int lastUserScores) {
        this.lastUserScores = lastUserScores;
    }

    /**
     * Returns the held list itself, not a copy, so changes to it change the record.
     */
    public List<TestUserResult> getUserResults() {
        return userResults;
    }

    /**
     * Copies the given list, so the caller can go on changing its own list without affecting the
     * record.
     */
    public void setUserResults(List<TestUserResult> userResults) {
        this.userResults = new ArrayList<>(userResults);
    }

    public List<TestUserResult> getLastUserResults() {
        return lastUserResults;
    }

    public boolean getChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean isChecking() {
        return checking;
    }

    public void setChecking(boolean checking) {
        this.checking = checking;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
