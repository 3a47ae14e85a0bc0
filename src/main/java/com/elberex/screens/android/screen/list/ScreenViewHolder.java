/*
 * Keeps the presenter for row actions and the last bound item, which updateState stores before
 * refreshState draws it.
 */
package com.elberex.screens.android.screen.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list row bound to an item of type T; it may report to the list's presenter. Subclasses show
 * the item in {@link #refreshState}. Java, so that subclasses may take the item as nullable or not.
 */
public abstract class ScreenViewHolder<T, PRESENTER> extends RecyclerView.ViewHolder {
    protected PRESENTER presenter;
    /**
     * The item bound last.
     */
    protected T actualData;

    public ScreenViewHolder(View itemView, PRESENTER presenter) {
        super(itemView);
        this.presenter = presenter;
    }

    /**
     * Binds the item: remembers it and shows it.
     */
    public void updateState(T actualData) {
        // The item is stored first, so refreshState and later row events see this item; a reused
        // row replaces it at each bind.
        this.actualData = actualData;
        refreshState(actualData);
    }

    public abstract void refreshState(T actualData);
}
