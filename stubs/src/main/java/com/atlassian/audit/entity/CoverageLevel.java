// Stand-in for the audit API: how detailed an event is.
package com.atlassian.audit.entity;

public enum CoverageLevel {
    BASE
}
