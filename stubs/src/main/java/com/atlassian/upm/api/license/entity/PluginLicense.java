// Stand-in for UPM's API: a licence, with the error that makes it invalid, if any.
package com.atlassian.upm.api.license.entity;

import io.atlassian.fugue.Option;

public interface PluginLicense {
    Option<LicenseError> getError();
}
