/*
 * The fields are plain setters and getters; addDisposable pools Rx subscriptions in one
 * CompositeDisposable, which hided and destroy empty.
 */
package com.elberex.screens.types.base.presenter;

import com.elberex.screens.ResultScreenArguments;
import com.elberex.screens.Screen;
import com.elberex.screens.routing.RouterWrapper;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * The logic of a screen: it gets its router, view, interactor and arguments from the screen it is
 * bound to, and follows the screen's lifecycle. Subscriptions added while shown end when the
 * screen hides.
 */
public abstract class Presenter<ROUTER, VIEW, INTERACTOR, ARGUMENTS> {
    protected ROUTER router;
    protected VIEW view;
    protected INTERACTOR interactor;
    protected ARGUMENTS arguments;
    private Screen<?, ?, ?, ?, ?> screen;
    private final CompositeDisposable disposables = new CompositeDisposable();

    @SuppressWarnings("unchecked")
    public void setRouter(RouterWrapper router) {
        // The cast is unchecked: Java erases ROUTER, so a router of the wrong subtype is stored
        // without error and fails with ClassCastException only where it is used as ROUTER.
        this.router = (ROUTER) router;
    }

    public ROUTER getRouter() {
        return router;
    }

    public void setView(VIEW view) {
        this.view = view;
    }

    public VIEW getView() {
        return view;
    }

    public void setInteractor(INTERACTOR interactor) {
        this.interactor = interactor;
    }

    public INTERACTOR getInteractor() {
        return interactor;
    }

    public void setScreen(Screen<?, ?, ?, ?, ?> screen) {
        this.screen = screen;
    }

    public Screen<?, ?, ?, ?, ?> getScreen() {
        return screen;
    }

    public void setArguments(ARGUMENTS arguments) {
        this.arguments = arguments;
    }

    public ARGUMENTS getArguments() {
        return arguments;
    }

    public void setResultArguments(ResultScreenArguments arguments) {
    }

    public void viewCreated() {
    }

    public void showed() {
    }

    public void paused() {
    }

    public void hided() {
        // clear, unlike dispose, disposes the held subscriptions but keeps the container usable,
        // so a screen shown again can add new ones; every subscription added before hiding ends
        // here, whenever it was added.
        disposables.clear();
    }

    public void destroy() {
        disposables.clear();
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * Closes the screen.
     */
    public boolean back() {
        // False when the router is not a RouterWrapper, null included; otherwise the router's own
        // answer.
        return router instanceof RouterWrapper && ((RouterWrapper) router).back();
    }
}
