/*
 * Turns a map of groups into the flat row list a screen list shows. prepareList walks the groups
 * in order and writes each header and the items it shows into visibleItems. A parallel
 * headerGroups list maps every row to its group index, or to -1 for an item row. Every setter and
 * every expand or collapse call rebuilds both lists and then notifies a full change, so positions
 * always match the last rebuild. Binding turns a row position back into a group index and tells
 * the holder whether that group is expanded and whether it can be.
 */
package com.elberex.core.view.adapters.expandable;

import androidx.annotation.NonNull;

import com.elberex.screens.android.screen.list.ListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A list of groups, each a header row (the GROUP) followed by its ITEM rows. A collapsed group
 * shows only its first {@link #setMinimalVisibleItems minimal} items; an expanded one shows all.
 * Expansion is kept by group index in {@link #expandedItems}.
 */
public abstract class ExpandableListAdapter<PRESENTER, GROUP, ITEM>
        extends ListAdapter<PRESENTER, Object, ExpandableViewHolder<PRESENTER>> {

    /**
     * LinkedHashMap keeps insertion order, and the group indexes in expandedItems and headerGroups
     * are positions in that order.
     */
    protected Map<GROUP, List<ITEM>> groups = new LinkedHashMap<>();
    /** Indexes (in {@link #groups}) of the expanded groups. */
    protected List<Integer> expandedItems = new ArrayList<>();
    /**
     * With this default, a collapsed group shows all of its items, and canExpand is false for
     * every header because no size exceeds it.
     */
    protected int minimalCount = Integer.MAX_VALUE;
    private boolean removeEmptyGroups;
    private final List<Object> visibleItems = new ArrayList<>();
    /** The group index of each visible header row, by adapter position; -1 for item rows. */
    private final List<Integer> headerGroups = new ArrayList<>();

    public ExpandableListAdapter(PRESENTER presenter) {
        super(presenter);
    }

    public void setMinimalVisibleItems(int count) {
        minimalCount = count;
        prepareList();
        notifyDataSetChanged();
    }

    /** Whether groups without items are left out (their header too). */
    public void setRemoveEmptyGroups(boolean remove) {
        removeEmptyGroups = remove;
        prepareList();
        notifyDataSetChanged();
    }

    public Map<GROUP, List<ITEM>> getGroups() {
        return groups;
    }

    public void set(Map<GROUP, List<ITEM>> data) {
        // The map is copied, so later changes to the caller's map are not seen until set is called
        // again. expandedItems is kept, so the same group indexes stay expanded for the new data.
        groups = new LinkedHashMap<>(data);
        prepareList();
        notifyDataSetChanged();
    }

    /** Rebuilds the visible rows from the groups, their expansion and the minimal count. */
    protected void prepareList() {
        visibleItems.clear();
        headerGroups.clear();
        int index = 0;
        for (Map.Entry<GROUP, List<ITEM>> entry : groups.entrySet()) {
            List<ITEM> items = entry.getValue() != null ? entry.getValue() : Collections.emptyList();
            if (!(removeEmptyGroups && items.isEmpty())) {
                visibleItems.add(entry.getKey());
                headerGroups.add(index);
                // Example: minimalCount 2 and a 5-item group at index 0. Collapsed, it adds the
                // header and 2 items, so headerGroups gets 0, -1, -1. Expanded, all 5 items follow
                // the header.
                int shown = expandedItems.contains(index) ? items.size() : Math.min(items.size(), minimalCount);
                for (int i = 0; i < shown; i++) {
                    visibleItems.add(items.get(i));
                    headerGroups.add(-1);
                }
            }
            // The index advances even for a group left out as empty, so indexes count every group
            // in the map, not only the shown ones.
            index++;
        }
    }

    public List<Object> getVisibleItems() {
        return visibleItems;
    }

    @Override
    public Object getItem(int position) {
        return visibleItems.get(position);
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    /** Whether the header at [position] has more items than a collapsed group shows. */
    public boolean canExpand(int position) {
        int group = groupAt(position);
        if (group < 0) return false;
        // The values are copied into a list to reach the group by index; the index follows the
        // map's order, as prepareList counts it.
        List<ITEM> items = new ArrayList<>(groups.values()).get(group);
        return items != null && items.size() > minimalCount;
    }

    public void expandGroup(int position) {
        int group = groupAt(position);
        if (group >= 0 && !expandedItems.contains(group)) {
            // expandedItems is replaced by a new list rather than changed in place, so a list read
            // from the field earlier keeps the old set of groups.
            List<Integer> expanded = new ArrayList<>(expandedItems);
            expanded.add(group);
            expandedItems = expanded;
            prepareList();
            notifyDataSetChanged();
        }
    }

    public void collapseGroup(int position) {
        int group = groupAt(position);
        if (group >= 0 && expandedItems.contains(group)) {
            List<Integer> expanded = new ArrayList<>(expandedItems);
            expanded.remove(Integer.valueOf(group));
            expandedItems = expanded;
            prepareList();
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ExpandableViewHolder<PRESENTER> holder, int position) {
        int group = groupAt(position);
        // Item rows map to -1, so they are bound as neither expanded nor expandable. Headers get
        // both flags before the base class binds the row.
        holder.setExpanded(group >= 0 && expandedItems.contains(group));
        holder.canExpand(canExpand(position));
        super.onBindViewHolder(holder, position);
    }

    private int groupAt(int position) {
        return position >= 0 && position < headerGroups.size() ? headerGroups.get(position) : -1;
    }
}
