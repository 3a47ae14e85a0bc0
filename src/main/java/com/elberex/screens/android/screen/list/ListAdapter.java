/*
 * Hands each new row holder the presenter given at construction, and binds each row by calling
 * updateState with the item at its position. Subclasses supply the holders, the items and the item
 * count.
 */
package com.elberex.screens.android.screen.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list adapter of a screen: its rows are {@link ScreenViewHolder}s made with the screen's
 * presenter and bound to {@link #getItem}. Java, so that subclasses may take the parent as
 * nullable or not.
 */
public abstract class ListAdapter<PRESENTER, T, VH extends ScreenViewHolder<T, ? super PRESENTER>>
        extends RecyclerView.Adapter<VH> {
    protected PRESENTER presenter;

    public ListAdapter(PRESENTER presenter) {
        this.presenter = presenter;
    }

    public abstract VH onCreateViewHolder(ViewGroup parent, int type, PRESENTER presenter);

    public abstract T getItem(int position);

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The framework's call is routed to the subclass's three-argument factory, with the stored
        // presenter.
        return onCreateViewHolder(parent, viewType, presenter);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.updateState(getItem(position));
    }

    protected View inflateView(ViewGroup parent, @LayoutRes int layoutId) {
        // attachToRoot is false because RecyclerView adds row views itself.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }
}
