/*
 * Joins a presenter, view and interactor into one screen and drives them through a lifecycle state
 * machine. bind must come first: it sets the state to CREATED and cross-wires the three parts with
 * the module's router. Each transition checks the current state and silently returns if it is not
 * allowed, giving the path CREATED to SHOWED to PAUSED to HIDED, with SHOWED reachable again from
 * PAUSED or HIDED and destroy allowed from CREATED or HIDED. Each transition calls presenter, then
 * view, then lifecycle listeners, and subscriptions collected in a CompositeDisposable are cleared
 * on hide.
 */
package com.elberex.screens;

import com.elberex.modules.ModuleArguments;
import com.elberex.screens.android.screen.base.AndroidView;
import com.elberex.screens.routing.RouterWrapper;
import com.elberex.screens.types.base.interactor.Interactor;
import com.elberex.screens.types.base.presenter.Presenter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import javax.inject.Inject;

public abstract class Screen<
        ROUTER extends RouterWrapper,
        PRESENTER extends Presenter<? super ROUTER, ? super VIEW, INTERACTOR, ARGUMENTS>,
        VIEW extends AndroidView<PRESENTER>,
        INTERACTOR extends Interactor,
        ARGUMENTS extends ScreenArguments> {

    /**
     * State stays null until bind runs, so every guarded lifecycle call returns early before
     * binding.
     */
    @Inject
    public Screen(
            final PRESENTER presenter,
            final VIEW view,
            final INTERACTOR interactor) {
        this.presenter = presenter;
        this.view = view;
        this.interactor = interactor;
    }

    /**
     * Always true here; the method is public and non-final, so subclasses can override it.
     */
    public boolean canGoBack() {
        return true;
    }

    public ScreenState getState() {
        return state;
    }

    /**
     * Neither checks nor changes the state; it only forwards the event.
     */
    public void created() {
        getPresenter().viewCreated();

        // Iterating a copy lets listeners add or remove themselves inside their callback without a
        // concurrent modification failure.
        for (final LifecycleListener listener : new ArrayList<>(lifecycles)) {
            listener.onCreate();
        }
    }

    /**
     * Allowed from CREATED, PAUSED or HIDED; PAUSED to SHOWED resumes without a hide in between.
     */
    public void showed() {
        if (state != ScreenState.STATE_CREATED
                && state != ScreenState.STATE_HIDED
                && state != ScreenState.STATE_PAUSED) {
            return;
        }
        state = ScreenState.STATE_SHOWED;
        // hided only clears the composite, so the same instance is normally reused on the next
        // show.
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        presenter.showed();
        view.showed();

        for (final LifecycleListener listener : new ArrayList<>(lifecycles)) {
            listener.onShowed();
        }
    }

    public void paused() {
        if (state != ScreenState.STATE_SHOWED) {
            return;
        }
        state = ScreenState.STATE_PAUSED;
        presenter.paused();
        view.paused();

        for (final LifecycleListener listener : new ArrayList<>(lifecycles)) {
            listener.onPaused();
        }
    }

    /**
     * Only a paused screen can be hidden, so a showing screen must be paused first. Subscriptions
     * are cleared after listeners run, so they can still use them in onHided.
     */
    public void hided() {
        if (state != ScreenState.STATE_PAUSED) {
            return;
        }
        state = ScreenState.STATE_HIDED;
        presenter.hided();
        view.hided();

        for (final LifecycleListener listener : new ArrayList<>(lifecycles)) {
            listener.onHided();
        }

        if (disposable != null && !disposable.isDisposed()) {
            disposable.clear();
        }
    }

    /**
     * State changes to DESTROYED only after presenter and view are destroyed; listeners are
     * dropped afterwards so no later event reaches them.
     */
    public void destroy() {
        if (state != ScreenState.STATE_CREATED && state != ScreenState.STATE_HIDED) {
            return;
        }
        presenter.destroy();
        view.destroy();
        state = ScreenState.STATE_DESTROYED;

        for (final LifecycleListener listener : new ArrayList<>(lifecycles)) {
            listener.onDestroy();
        }
        lifecycles.clear();
    }

    /**
     * Creates the composite lazily, so subscriptions can be added before the first show.
     */
    public void addDisposable(Disposable disposable) {
        if (this.disposable == null) {
            this.disposable = new CompositeDisposable();
        }
        this.disposable.add(disposable);
    }

    /**
     * Stores the arguments and forwards them at once; construct later passes the stored value to
     * the presenter again.
     */
    public void setArguments(ARGUMENTS arguments) {
        this.arguments = arguments;
        presenter.setArguments(arguments);

        for (final LifecycleListener listener : new ArrayList<>(lifecycles)) {
            listener.setArguments(arguments);
        }
    }

    public void setResultArguments(ResultScreenArguments arguments) {
        presenter.setResultArguments(arguments);

        for (final LifecycleListener listener : new ArrayList<>(lifecycles)) {
            listener.setResultArguments(arguments);
        }
    }

    public ScreenModule<?, ?> getModule() {
        return module;
    }

    /**
     * Calling bind again resets the state to CREATED and rewires all parts.
     */
    @SuppressWarnings("unchecked")
    public void bind(ScreenModule<?, ?> module) {
        this.state = ScreenState.STATE_CREATED;
        this.module = (ScreenModule<ROUTER, ? extends ModuleArguments>) module;
        presenter.setRouter(this.module.getRouter());
        presenter.setView(view);
        presenter.setScreen(this);
        view.setPresenter(presenter);
        view.setScreen(this);
        presenter.setInteractor(interactor);
        interactor.setScreen(this);
    }

    public boolean isConstructed() {
        return isConstructed;
    }

    /**
     * Passes whatever arguments are stored, null if setArguments was never called.
     */
    public void construct() {
        presenter.setArguments(arguments);
        isConstructed = true;
    }

    public void addLifecycleListener(LifecycleListener listener) {
        lifecycles.add(listener);
    }

    public void removeLifecycleListener(LifecycleListener listener) {
        lifecycles.remove(listener);
    }

    public VIEW getView() {
        return view;
    }

    public PRESENTER getPresenter() {
        return presenter;
    }

    public INTERACTOR getInteractor() {
        return interactor;
    }

    private final ArrayList<LifecycleListener> lifecycles = new ArrayList<>();

    public ARGUMENTS arguments;

    private ScreenModule<ROUTER, ? extends ModuleArguments> module;
    private CompositeDisposable disposable;
    private ScreenState state;

    protected PRESENTER presenter;
    public VIEW view;
    protected INTERACTOR interactor;

    private boolean isConstructed;

    public enum ScreenState {
        STATE_CREATED,
        STATE_SHOWED,
        STATE_PAUSED,
        STATE_HIDED,
        STATE_DESTROYED
    }

    /**
     * Every method has an empty default, so a listener overrides only the events it needs.
     */
    public interface LifecycleListener {
        default void onCreate() {
        }

        default void onShowed() {
        }

        default void onPaused() {
        }

        default void onHided() {
        }

        default void onDestroy() {
        }

        default void setArguments(ScreenArguments arguments) {
        }

        default void setResultArguments(ResultScreenArguments arguments) {
        }
    }
}
