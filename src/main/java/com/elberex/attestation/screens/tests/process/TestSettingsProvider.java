/*
 * Looks up the "evaluations" module in the configuration on every call and turns its default
 * settings into TestSettings. A fresh default instance comes back whenever the module, its
 * settings or the conversion give nothing, so callers never get null.
 */
package com.elberex.attestation.screens.tests.process;

import com.elberex.core.data.common.TestSettings;
import com.elberex.core.module.ModuleSettingsParser;
import com.elberex.core.services.configuration.ConfigurationModule;
import com.elberex.core.services.configuration.ConfigurationManager;
import com.google.gson.Gson;

import javax.inject.Inject;

/** The evaluations module's test settings, from the company configuration (empty when it gives none). */
public class TestSettingsProvider {
    private final ConfigurationManager configurationManager;
    private final ModuleSettingsParser parser;

    @Inject
    public TestSettingsProvider(ConfigurationManager configurationManager, ModuleSettingsParser parser) {
        this.configurationManager = configurationManager;
        this.parser = parser;
    }

    public TestSettings getSettings() {
        ConfigurationModule module = configurationManager.getSupportModuleConfiguration("evaluations");
        if (module == null || module.getDefaultSettings() == null) {
            return new TestSettings();
        }
        Gson gson = parser.getGson();
        // The settings go through a JSON tree with the parser's Gson and back, so whatever object
        // the configuration holds is mapped onto TestSettings field by field.
        TestSettings settings = gson.fromJson(gson.toJsonTree(module.getDefaultSettings()), TestSettings.class);
        return settings != null ? settings : new TestSettings();
    }
}
