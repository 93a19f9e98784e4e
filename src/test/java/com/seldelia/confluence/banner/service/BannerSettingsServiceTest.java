/*
 * Checks the settings service directly over a fresh MemoryPluginSettings, without Spring. Reading
 * an empty store must give fixed defaults, and a saved BannerSettings must read back field for
 * field, dates and the int duration included.
 */
package com.seldelia.confluence.banner.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seldelia.confluence.banner.bean.BannerSettings;
import com.seldelia.confluence.standin.MemoryPluginSettings;

import org.junit.jupiter.api.Test;

class BannerSettingsServiceTest {
    private final BannerSettingsService service = new BannerSettingsService(new MemoryPluginSettings());

    @Test
    void anEmptyStoreReadsBackTheDefaults() {
        // The dates come back null while the id and the announcement come back as empty strings,
        // so the two kinds of missing value differ.
        BannerSettings settings = service.getBannerSettings();

        assertEquals("", settings.getId());
        assertEquals("", settings.getAnnouncement());
        assertEquals("disable", settings.getVisibility());
        assertTrue(settings.isPrintable());
        assertFalse(settings.isClosable());
        assertEquals(3, settings.getClosableDuration());
        assertNull(settings.getStartDate());
        assertNull(settings.getEndDate());
    }

    @Test
    void savedSettingsReadBackFieldByField() {
        BannerSettings saved = BannerSettings.builder().announcement("Upgrade tonight").visibility("private")
                .startDate("2026/12/01 08:00").endDate("2026/12/31 18:00")
                .printable(false).closable(true).closableDuration(7).build();
        service.setBannerSettings(saved);

        BannerSettings read = service.getBannerSettings();
        // The builder never sets an id, so the test compares the id with whatever the built object
        // holds rather than with a literal.
        assertEquals(saved.getId(), read.getId());
        assertEquals("Upgrade tonight", read.getAnnouncement());
        assertEquals("private", read.getVisibility());
        assertEquals("2026/12/01 08:00", read.getStartDate());
        assertEquals("2026/12/31 18:00", read.getEndDate());
        assertFalse(read.isPrintable());
        assertTrue(read.isClosable());
        assertEquals(7, read.getClosableDuration());
    }
}
