package com.seldelia.confluence.banner;

import com.atlassian.audit.api.AuditService;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.seldelia.confluence.standin.MemoryPluginSettings;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The plug-in's components joined by Spring as the host joins them, over an in-memory store, with
 * the licence and the audit log that a test hands in.
 */
public final class TestPlugin {
    private TestPlugin() {
    }

    public static AnnotationConfigApplicationContext start(PluginLicenseManager licence, AuditService audit) {
        AnnotationConfigApplicationContext spring = new AnnotationConfigApplicationContext();
        spring.registerBean(PluginSettingsFactory.class, MemoryPluginSettings::new);
        spring.registerBean(PluginLicenseManager.class, () -> licence);
        spring.registerBean(AuditService.class, () -> audit);
        spring.scan("com.seldelia.confluence.banner");
        spring.refresh();
        return spring;
    }
}
