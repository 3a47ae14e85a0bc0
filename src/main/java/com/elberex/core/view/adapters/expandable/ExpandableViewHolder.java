/*
 * Carries two flags per row that the adapter in this package sets before each bind: whether the
 * row's group is expanded and whether it can be. Subclasses read them through isExpanded and
 * canExpand() when drawing a header.
 */
package com.elberex.core.view.adapters.expandable;

import android.view.View;

import com.elberex.screens.android.screen.list.ScreenViewHolder;

/**
 * A row of an {@link ExpandableListAdapter}: a group header or one of its items. The adapter tells
 * a header whether its group is expanded before binding it. Java, so that subclasses may take the
 * item as nullable or not.
 */
public abstract class ExpandableViewHolder<PRESENTER> extends ScreenViewHolder<Object, PRESENTER> {
    private boolean expanded;
    /**
     * Starts true, so a holder not yet bound by the adapter reports that its group can be
     * expanded.
     */
    private boolean canExpand = true;

    public ExpandableViewHolder(View itemView, PRESENTER presenter) {
        super(itemView, presenter);
    }

    /** Whether the group of this header row is expanded (false for item rows). */
    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Package-private, so only the adapter in this package changes it.
     */
    void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /** Whether the group of this header row has more items than it shows, so it can be expanded. */
    public boolean canExpand() {
        return canExpand;
    }

    /** Set by the adapter before binding a header: whether its group can be expanded. */
    public void canExpand(boolean can) {
        this.canExpand = can;
    }
}
