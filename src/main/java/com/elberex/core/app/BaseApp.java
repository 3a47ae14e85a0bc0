/*
 * An abstract Application that publishes itself in a static field and owns the injector and event
 * bus that other code reaches through getApplication().
 */
package com.elberex.core.app;

import android.app.Application;

import com.elberex.core.events.AppEventBus;
import com.elberex.screens.assembly.Assembly;

/**
 * The application base: the one instance, its injector and its event bus.
 */
public abstract class BaseApp extends Application {
    /**
     * Null until onCreate runs.
     */
    public static BaseApp application;

    /**
     * One injector for the process, created with the instance.
     */
    private final Assembly assembly = new Assembly();

    public static BaseApp getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate, so code that runs during Application creation can already
        // call getApplication().
        application = this;
        super.onCreate();
    }

    public Assembly getAssembly() {
        return assembly;
    }

    /**
     * The bus comes from the injector.
     */
    public AppEventBus getAppEventBus() {
        return assembly.getInstance(AppEventBus.class);
    }
}
