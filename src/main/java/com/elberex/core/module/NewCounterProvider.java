package com.elberex.core.module;

/**
 * A module's count of new items (the drawer's and dashboard's badges). Java, so that Kotlin reads
 * the count as the property {@code isNewCount} while implementations override {@code getIsNewCount()}.
 */
public interface NewCounterProvider {
    /** Counts the module's new items again and keeps the result for {@link #getIsNewCount()}. */
    void recalculateNewCount();

    /** The count kept by the last {@link #recalculateNewCount()}. */
    int getIsNewCount();
}
