/*
 * bindView finds the list, the empty frame and the pull-to-refresh layout by id and tolerates any
 * that are missing. It then builds the adapter, gives it to the list and registers two observers
 * on it. The first observer toggles the list and the empty frame through onEmpty and onNotEmpty.
 * The second ends the refresh spinner on a full change or an insertion. A pull goes through
 * onRefresh to a set Runnable or else to the ListPresenter, and setTitle stores the title that
 * getTitle hands to the action bar.
 */
package com.elberex.screens.android.screen.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elberex.core.R;
import com.elberex.screens.android.screen.base.AndroidView;
import com.elberex.screens.types.base.presenter.Presenter;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;

/**
 * A screen view that shows a list: its layout (by default a pull-to-refresh frame around the
 * list, R.id.list, and an empty frame, R.id.empty, filled from {@link #getEmptyViewLayoutId()})
 * gets the adapter of {@link #createAdapter()}. The empty frame replaces the list while the adapter
 * has no items; a pull (when {@link #isSwipeEnabled()}) asks a {@link ListPresenter} to reload.
 * Java, so that subclasses may override the getters Kotlin-style or take nullable arguments.
 */
public abstract class AndroidListView<PRESENTER extends Presenter<?, ?, ?, ?>, ADAPTER extends RecyclerView.Adapter<?>>
        extends AndroidView<PRESENTER> implements OnEmptyListener {
    protected RecyclerView list;
    protected ADAPTER adapter;
    protected ViewGroup emptyView;
    protected SwipyRefreshLayout refreshLayout;
    private Runnable onRefreshListener;
    private String title;

    @Override
    public int getLayoutId() {
        return R.layout.screen_list;
    }

    public abstract ADAPTER createAdapter();

    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    /** The layout shown when the list is empty; 0 shows nothing. */
    public int getEmptyViewLayoutId() {
        return 0;
    }

    public boolean isSwipeEnabled() {
        return false;
    }

    public RecyclerView getRecyclerView() {
        return list;
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        list = view.findViewById(R.id.list);
        emptyView = view.findViewById(R.id.empty);
        refreshLayout = view.findViewById(R.id.swipe_layout);
        // Both the frame and a layout id are needed; the empty layout is attached inside the
        // frame, so its visibility follows the frame's.
        if (emptyView != null && getEmptyViewLayoutId() != 0) {
            LayoutInflater.from(view.getContext()).inflate(getEmptyViewLayoutId(), emptyView, true);
        }
        if (refreshLayout != null) {
            // The listener is set even when swiping is off, so a subclass that enables the layout
            // later still gets onRefresh.
            refreshLayout.setEnabled(isSwipeEnabled());
            refreshLayout.setOnRefreshListener(direction -> onRefresh());
        }
        // A new adapter is made on each bindView; createAdapter must not return null, because
        // observers are registered on it even when there is no list.
        adapter = createAdapter();
        if (list != null) {
            list.setLayoutManager(createLayoutManager());
            list.setAdapter(adapter);
        }
        // The observers fire only on later notifications: until the adapter first reports a
        // change, the list and the empty frame both keep their layout visibility.
        adapter.registerAdapterDataObserver(new EmptyDataObserver(adapter, this));
        // Removals and item updates do not end the refresh; only notifyDataSetChanged or an
        // insertion does.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                onDataLoaded();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onDataLoaded();
            }
        });
    }

    /** A pull runs [listener] instead of the presenter's reload (e.g. a pager that reloads all its pages). */
    public void setOnRefreshListener(Runnable listener) {
        onRefreshListener = listener;
    }

    /** The user pulled the list: the presenter reloads it (or the listener given runs). */
    protected void onRefresh() {
        // A set listener takes over entirely; with neither a listener nor a ListPresenter, a pull
        // does nothing.
        if (onRefreshListener != null) {
            onRefreshListener.run();
        } else if (presenter instanceof ListPresenter) {
            ((ListPresenter<?, ?, ?, ?>) presenter).onRefresh();
        }
    }

    /** New data arrived: a running refresh ends. */
    protected void onDataLoaded() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onEmpty() {
        if (list != null) list.setVisibility(View.GONE);
        if (emptyView != null) emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNotEmpty() {
        if (list != null) list.setVisibility(View.VISIBLE);
        if (emptyView != null) emptyView.setVisibility(View.GONE);
    }

    @Override
    public String getTitle() {
        return title;
    }

    /** Shows [title] in the action bar, where the activity puts it again as the screen shows. */
    public void setTitle(String title) {
        this.title = title;
        // Outside an AppCompatActivity, or without a support action bar, the title is only stored.
        if (getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) actionBar.setTitle(title);
        }
    }
}
