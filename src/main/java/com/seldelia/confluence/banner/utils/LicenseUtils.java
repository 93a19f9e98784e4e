/*
 * Reports whether this plugin holds a usable license by querying the platform license manager.
 * That manager is injected through the constructor and also exposed through a getter.
 */
package com.seldelia.confluence.banner.utils;

import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LicenseUtils {

    @ComponentImport
    private final PluginLicenseManager pluginLicenseManager;

    @Autowired
    public LicenseUtils(final PluginLicenseManager pluginLicenseManager) {
        this.pluginLicenseManager = pluginLicenseManager;
    }

    public boolean isValidLicense() {
        // Having no license at all counts as invalid. A present license counts as valid only when
        // its error option is empty.
        if (this.pluginLicenseManager.getLicense().isDefined()) {
            PluginLicense license = this.pluginLicenseManager.getLicense().get();
            return !license.getError().isDefined();
        }
        return false;
    }

    public PluginLicenseManager getPluginLicenseManager() {
        return pluginLicenseManager;
    }
}
