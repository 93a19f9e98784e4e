/*
 * Checks the admin form action inside the plug-in's Spring context, which runs over an in-memory
 * store with no licence and an audit log that collects events in a list. Each test builds its own
 * action through the context's bean factory and fills it through the setters the form would call.
 * It then runs validate, doDefault or execute and reads the outcome back through the same
 * BannerSettingsService bean the action writes to. JUnit makes a new instance for each test
 * method, so every test gets a fresh context, and stored settings and audit events don't carry
 * over between tests.
 */
package com.seldelia.confluence.banner.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.audit.entity.AuditEvent;
import com.seldelia.confluence.banner.TestPlugin;
import com.seldelia.confluence.banner.bean.BannerSettings;
import com.seldelia.confluence.banner.service.BannerSettingsService;

import io.atlassian.fugue.Option;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class EditAnnouncementBannerActionTest {
    private final List<AuditEvent> audited = new ArrayList<>();
    /**
     * Option::none acts as a licence manager with no licence, and audited::add acts as the audit
     * service, so every audited event lands in the list that the execute test counts.
     */
    private final AnnotationConfigApplicationContext plugin = TestPlugin.start(Option::none, audited::add);
    private final BannerSettingsService settingsService = plugin.getBean(BannerSettingsService.class);

    private EditAnnouncementBannerAction validForm() {
        // createBean builds and autowires the action from this context, so the action shares the
        // test's store and audit log.
        EditAnnouncementBannerAction action = plugin.getAutowireCapableBeanFactory().createBean(EditAnnouncementBannerAction.class);
        action.setAnnouncement("Upgrade tonight");
        action.setVisibility("public");
        // The start date is padded with spaces on purpose; the execute test expects it to be
        // stored trimmed, as "2026/12/01 08:00".
        action.setStartDate(" 2026/12/01 08:00 ");
        action.setEndDate("2026/12/31 18:00");
        action.setClosableBanner(true);
        // The duration is given as text, as the form posts it; the execute test expects it to be
        // stored as the int 5.
        action.setClosableDuration("5");
        return action;
    }

    /**
     * Applies one mistake to an otherwise valid form. It expects exactly one field error, holding
     * the key's text, under that field, and exactly the not-saved action error. Comparing against
     * getText keeps the test correct whether or not an i18n bundle is loaded.
     */
    private void assertRejected(Consumer<EditAnnouncementBannerAction> mistake, String field, String errorKey) {
        EditAnnouncementBannerAction action = validForm();
        mistake.accept(action);
        action.validate();

        assertEquals(List.of(action.getText(errorKey)), action.getFieldErrors().get(field), field);
        // List.copyOf turns the action errors into a List, so that equals compares the contents in
        // order against the expected List.
        assertEquals(List.of(action.getText("banner.message.confignotsaved")), List.copyOf(action.getActionErrors()));
    }

    @Test
    void doDefaultFillsTheFormFromTheStoredSettings() throws Exception {
        settingsService.setBannerSettings(BannerSettings.builder().announcement("Stored").visibility("external")
                .startDate("2026/12/01 08:00").printable(false).closable(true).closableDuration(9).build());
        // No end date is stored, so the form is expected to show null there rather than an empty
        // string; the stored int duration 9 comes back as the text "9".
        EditAnnouncementBannerAction action = plugin.getAutowireCapableBeanFactory().createBean(EditAnnouncementBannerAction.class);

        assertEquals("input", action.doDefault());
        assertEquals("Stored", action.getAnnouncement());
        assertEquals("external", action.getVisibility());
        assertEquals("2026/12/01 08:00", action.getStartDate());
        assertEquals(null, action.getEndDate());
        assertFalse(action.isPrintableBanner());
        assertTrue(action.isClosableBanner());
        assertEquals("9", action.getClosableDuration());
    }

    @Test
    void eachMistakeGivesItsFieldErrorAndTheNotSavedError() {
        assertRejected(action -> action.setAnnouncement(null), "announcement", "banner.announcement.error");
        assertRejected(action -> action.setVisibility("everyone"), "visibility", "banner.visibility.error");
        // "31/12/2026" is not in the shape of the form's valid dates, so it gives the general
        // scheduling error.
        assertRejected(action -> action.setEndDate("31/12/2026"), "scheduling", "banner.scheduling.error");
        // A start of 2027/01/01 00:00 falls after the end of 2026/12/31 18:00; that gives a
        // different key under the same scheduling field.
        assertRejected(action -> action.setStartDate("2027/01/01 00:00"), "scheduling", "banner.scheduling.startdate.error");
        // "05" is rejected although it parses as 5, so a leading zero counts as a mistake; a blank
        // duration is rejected too rather than replaced by a default.
        assertRejected(action -> action.setClosableDuration("05"), "closableDuration", "banner.advanced.option.closable-duration.error");
        assertRejected(action -> action.setClosableDuration(" "), "closableDuration", "banner.advanced.option.closable-duration.error");
    }

    @Test
    void aBadDurationOnANonClosableBannerIsResetToTheDefault() {
        // When the banner can't be closed, a bad duration such as 10000 is not an error: validate
        // replaces it with 3, the same default that an empty store reads back.
        EditAnnouncementBannerAction action = validForm();
        action.setClosableBanner(false);
        action.setClosableDuration("10000");
        action.validate();

        assertFalse(action.hasErrors());
        assertEquals("3", action.getClosableDuration());
    }

    @Test
    void executeStoresTheFormAndAuditsTheChange() throws Exception {
        EditAnnouncementBannerAction action = validForm();
        action.validate();
        assertFalse(action.hasErrors());

        assertEquals("success", action.execute());
        BannerSettings stored = settingsService.getBannerSettings();
        assertEquals("Upgrade tonight", stored.getAnnouncement());
        assertEquals("public", stored.getVisibility());
        assertEquals("2026/12/01 08:00", stored.getStartDate());
        assertEquals("2026/12/31 18:00", stored.getEndDate());
        assertFalse(stored.isPrintable());
        assertTrue(stored.isClosable());
        assertEquals(5, stored.getClosableDuration());
        assertEquals(1, audited.size());
    }
}
