/*
 * Checks when the REST settings call blanks the announcement. Each case starts a new plug-in
 * context with a chosen licence, stores a banner with the given visibility and schedule, and signs
 * a user in or leaves the thread anonymous. It then reads the announcement from the response. A
 * shown banner keeps its text "Hello", and a hidden one still answers 200 but with an empty
 * announcement. The thread-local user is cleared after each test so that it can't leak into the
 * next test run on the same thread.
 */
package com.seldelia.confluence.banner.service.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.LicenseError;
import com.seldelia.confluence.banner.TestPlugin;
import com.seldelia.confluence.banner.bean.BannerSettings;
import com.seldelia.confluence.banner.service.BannerSettingsService;
import com.seldelia.confluence.banner.utils.DateUtils;

import io.atlassian.fugue.Option;

import java.time.LocalDateTime;

import jakarta.ws.rs.core.Response;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class RestAnnouncementBannerServiceTest {
    /**
     * A licence manager holding a licence whose getError is none, which the tests treat as a valid
     * licence.
     */
    private static final PluginLicenseManager LICENSED = () -> Option.some(Option::none);
    private static final ConfluenceUser USER = () -> "admin";
    /**
     * Dates a week before and a week after the moment the class loads, formatted as the plug-in
     * formats its dates. The wide margin keeps the schedule checks clear of the exact running
     * time.
     */
    private static final String NEXT_WEEK = LocalDateTime.now().plusDays(7).format(DateUtils.getFormatter());
    private static final String LAST_WEEK = LocalDateTime.now().minusDays(7).format(DateUtils.getFormatter());

    @AfterEach
    void signOut() {
        AuthenticatedUserThreadLocal.set(null);
    }

    private String announcement(PluginLicenseManager licence, ConfluenceUser user, String visibility, String start, String end) {
        // This audit service ignores events, since only the read path is checked here.
        AnnotationConfigApplicationContext plugin = TestPlugin.start(licence, event -> { });
        plugin.getBean(BannerSettingsService.class).setBannerSettings(BannerSettings.builder().announcement("Hello")
                .visibility(visibility).startDate(start).endDate(end).closableDuration(3).build());
        // The user is set on this thread after the settings are stored and just before the call,
        // which is expected to see that user.
        AuthenticatedUserThreadLocal.set(user);

        Response response = plugin.getAutowireCapableBeanFactory().createBean(RestAnnouncementBannerService.class).getSettings();
        assertEquals(200, response.getStatus());
        return ((BannerSettings) response.getEntity()).getAnnouncement();
    }

    @Test
    void showsTheBannerToTheCallersItIsMeantFor() {
        // Together with the blanking cases, these fix the rules. "public" is shown to anonymous
        // callers within the schedule, "private" only to a signed-in user, "external" only to
        // anonymous callers, and "disable" to no one.
        assertEquals("Hello", announcement(LICENSED, null, "public", LAST_WEEK, NEXT_WEEK));
        assertEquals("Hello", announcement(LICENSED, USER, "private", null, null));
        assertEquals("Hello", announcement(LICENSED, null, "external", null, null));
    }

    @Test
    void blanksTheBannerWhenDisabledOrNotMeantForTheCaller() {
        assertEquals("", announcement(LICENSED, USER, "disable", null, null));
        assertEquals("", announcement(LICENSED, null, "private", null, null));
        assertEquals("", announcement(LICENSED, USER, "external", null, null));
    }

    @Test
    void blanksTheBannerOutsideItsSchedule() {
        // A start a week ahead, or an end a week past, blanks a banner that is otherwise public.
        assertEquals("", announcement(LICENSED, null, "public", NEXT_WEEK, null));
        assertEquals("", announcement(LICENSED, null, "public", null, LAST_WEEK));
    }

    @Test
    void blanksTheBannerWithoutAValidLicence() {
        assertEquals("", announcement(Option::none, null, "public", null, null));
        // A licence whose error is EXPIRED counts as invalid, just as having no licence at all
        // does.
        assertEquals("", announcement(() -> Option.some(() -> Option.some(LicenseError.EXPIRED)), null, "public", null, null));
    }
}
