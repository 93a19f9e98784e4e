// Stand-in for the audit API: one audit event, its labels given as i18n keys.
package com.atlassian.audit.entity;

public class AuditEvent {
    private final String category;
    private final String action;
    private final CoverageLevel level;
    private final CoverageArea area;

    private AuditEvent(String category, String action, CoverageLevel level, CoverageArea area) {
        this.category = category;
        this.action = action;
        this.level = level;
        this.area = area;
    }

    public static Builder fromI18nKeys(String category, String action, CoverageLevel level, CoverageArea area) {
        return new Builder(new AuditEvent(category, action, level, area));
    }

    @Override
    public String toString() {
        return category + ": " + action + " (" + level + ", " + area + ")";
    }

    /**
     * This stub's builder offers only build, which returns the event fromI18nKeys made; the
     * library's builder also has setters.
     */
    public static class Builder {
        private final AuditEvent event;

        private Builder(AuditEvent event) {
            this.event = event;
        }

        public AuditEvent build() {
            return event;
        }
    }
}
