/*
 * Base for turning a web link into an in-app link of one module type. The type string is fixed at
 * construction. The web root and the company module are fetched from the application's assembly on
 * each call. convertUrlOrDefault combines convert with a fallback to the module's root link.
 */
package com.elberex.core.parser;

import com.elberex.core.app.BaseApp;
import com.elberex.core.di.WebUrlDeeplinkProvider;
import com.elberex.core.services.configuration.ConfigurationManager;
import com.elberex.core.services.configuration.ConfigurationModule;

/**
 * Turns the web links of one module type into in-app links of that module:
 * {@code webUrl/type/moduleId/...} (see ModuleManager.forward). Written in Java so that
 * subclasses may take forType's segment as nullable or not.
 */
public abstract class UrlConverter {
    private final String type;

    public UrlConverter(String type) {
        this.type = type;
    }

    /** The module's app type, as the company configuration names it; the in-app links start with it. */
    public String getType() {
        return type;
    }

    /** The root of the in-app links. */
    public String getWebUrl() {
        // Looked up on every call, not cached.
        return BaseApp.getApplication().getAssembly().getInstance(WebUrlDeeplinkProvider.class).get();
    }

    /** The company's module of this type; null when the company has none. */
    public ConfigurationModule getSupportConfiguration() {
        return BaseApp.getApplication().getAssembly().getInstance(ConfigurationManager.class)
                .getSupportModuleConfiguration(type);
    }

    /** Whether a web link's first segment names this module, other than by its type. */
    public boolean forType(String segment) {
        // By default no alternative segment is recognized; subclasses override this to accept one.
        return false;
    }

    /**
     * The in-app link of a web link whose path starts at the module's segment; null when it names
     * nothing this converter knows.
     */
    public abstract Url convert(Url url, ApplicationState state);

    /**
     * The in-app link of the web link, else the root of the module; null when the company has no
     * module of this type.
     */
    public Url convertUrlOrDefault(Url url, ApplicationState state) {
        // Checked first, so convert never runs when the company has no module of this type.
        ConfigurationModule module = getSupportConfiguration();
        if (module == null) {
            return null;
        }
        Url converted = convert(url, state);
        if (converted != null) {
            return converted;
        }
        // Fallback: the web root with the type and the module id appended; for example, type lm
        // and id 7 add the segments lm/7.
        Url root = new Url(getWebUrl());
        root.addPathSegments(type, String.valueOf(module.getId()));
        return root;
    }
}
