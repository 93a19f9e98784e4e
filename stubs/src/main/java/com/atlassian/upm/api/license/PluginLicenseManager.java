// Stand-in for UPM's API: the plug-in's licence, none when it has none.
package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;

import io.atlassian.fugue.Option;

public interface PluginLicenseManager {
    Option<PluginLicense> getLicense();
}
