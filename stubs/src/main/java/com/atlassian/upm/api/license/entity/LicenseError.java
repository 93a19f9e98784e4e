// Stand-in for UPM's API: why a licence is invalid.
package com.atlassian.upm.api.license.entity;

public enum LicenseError {
    EXPIRED
}
