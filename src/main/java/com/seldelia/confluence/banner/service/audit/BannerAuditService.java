/*
 * Records an audit event whenever the announcement banner settings change. It does this by handing
 * a fixed category and action label to the platform audit service, which is injected through the
 * constructor.
 */
package com.seldelia.confluence.banner.service.audit;

import com.atlassian.audit.api.AuditService;
import com.atlassian.audit.entity.AuditEvent;
import com.atlassian.audit.entity.CoverageArea;
import com.atlassian.audit.entity.CoverageLevel;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.seldelia.confluence.banner.bean.BannerSettings;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class BannerAuditService {

    @ComponentImport
    private final AuditService auditService;

    @Autowired
    public BannerAuditService(final AuditService auditService) {
        this.auditService = auditService;
    }

    public void storeChange(BannerSettings oldValue, BannerSettings newValue) {
        // Activity, Object or Attribute Labels
        String categoryLabel = "Global Administration";
        String actionLabel = "Announcement Banner updated";

        // The two labels are passed as i18n keys. The event is tagged with the base coverage level
        // and the ecosystem coverage area, then built and sent to the audit service.
        AuditEvent auditEvent = AuditEvent.fromI18nKeys(categoryLabel, actionLabel, CoverageLevel.BASE, CoverageArea.ECOSYSTEM).build();
        auditService.audit(auditEvent);
    }
}
