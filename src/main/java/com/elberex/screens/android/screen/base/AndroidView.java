/*
 * Holds a screen's presenter, screen, root view, progress view and activity, and turns the
 * screen's lifecycle calls into view work. initAndroidView must come first: it stores the activity
 * and progress view, builds the root, then runs onRootInitialized and bindView in that order.
 * Until then getRoot, getContext and getActivity return null. The caller puts the root into the
 * container with addToContainer and takes it out with removeFromContainer. Whoever owns the action
 * bar reads the title and menu hooks.
 */
package com.elberex.screens.android.screen.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;

import com.elberex.screens.Screen;
import com.elberex.screens.types.base.presenter.Presenter;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * The Android view of a screen: its root is inflated from {@link #getLayoutId()} (an empty frame
 * when there is none) into the activity's container; its title and menu go to the action bar.
 */
public abstract class AndroidView<PRESENTER extends Presenter<?, ?, ?, ?>> {
    protected PRESENTER presenter;
    private Screen<?, ?, ?, ?, ?> screen;
    private View root;
    private View progress;
    private Activity activity;

    public void setPresenter(PRESENTER presenter) {
        this.presenter = presenter;
    }

    public PRESENTER getPresenter() {
        return presenter;
    }

    public void setScreen(Screen<?, ?, ?, ?, ?> screen) {
        this.screen = screen;
    }

    public Screen<?, ?, ?, ?, ?> getScreen() {
        return screen;
    }

    public void initAndroidView(ViewGroup container, View progress, Activity activity) {
        this.activity = activity;
        this.progress = progress;
        int layoutId = getLayoutId();
        // attachToRoot is false, so the container only lends its layout params; the root joins the
        // container only through addToContainer.
        root = layoutId != 0
                ? LayoutInflater.from(activity).inflate(layoutId, container, false)
                : new FrameLayout(activity);
        // Subclasses see the root before bindView looks views up in it.
        onRootInitialized(root);
        bindView(root);
    }

    protected void onRootInitialized(View root) {
    }

    public void bindView(View view) {
    }

    public int getLayoutId() {
        return 0;
    }

    /** True for a view that is shown in portrait only. */
    public boolean isForcePortrait() {
        return false;
    }

    public String getTitle() {
        return null;
    }

    public int getMenuResourceId() {
        return 0;
    }

    public void prepareMenu(Menu menu) {
    }

    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    /**
     * A null bar is ignored; a null getTitle() is passed on as it is.
     */
    public void setActionBar(ActionBar actionBar) {
        if (actionBar != null) {
            actionBar.setTitle(getTitle());
        }
    }

    public void addToContainer(ViewGroup container) {
        container.addView(getRoot());
    }

    public void removeFromContainer(ViewGroup container) {
        container.removeView(getRoot());
    }

    public View getRoot() {
        return root;
    }

    public Context getContext() {
        return activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Before initAndroidView there is no activity, so nothing happens.
     */
    public void invalidateOptionsMenu() {
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    public void showed() {
    }

    public void paused() {
    }

    public void hided() {
    }

    public void destroy() {
    }

    public void fadeInProgress() {
        setProgressVisibility(View.VISIBLE);
    }

    public void fadeOutProgress() {
        setProgressVisibility(View.GONE);
    }

    /** Views belong to the main thread: a call from another one (an Rx subscription's) is posted to it. */
    private void setProgressVisibility(int visibility) {
        // The field is read once into a local, which the posted lambda captures; without a
        // progress view both fade calls do nothing.
        View view = progress;
        if (view == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            view.setVisibility(visibility);
        } else {
            view.post(() -> view.setVisibility(visibility));
        }
    }

    /**
     * Hides the soft keyboard shown over this view's window.
     */
    public void hideKeyboard() {
        // Without a root, before initAndroidView, nothing happens; flag 0 puts no condition on how
        // the keyboard was shown.
        if (root != null) {
            InputMethodManager manager = (InputMethodManager) root.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(root.getWindowToken(), 0);
        }
    }

    /**
     * A view of the root found on first use, for Kotlin's {@code by bind(R.id.x)}.
     */
    protected <T extends View> Lazy<T> bind(int id) {
        // The lookup runs once, on first access, and must come after initAndroidView because
        // getRoot() is null before that; an id that is not in the root gives null, and that null
        // is then kept.
        return LazyKt.lazy(() -> getRoot().findViewById(id));
    }
}
