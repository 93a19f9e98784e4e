// Stand-in for the audit API: what part of the host an event is about.
package com.atlassian.audit.entity;

public enum CoverageArea {
    ECOSYSTEM
}
