/*
 * Serves the stored banner settings as JSON from one GET endpoint, which needs no access
 * restriction. Before returning, three independent checks can each blank the announcement text:
 * visibility against the caller, the scheduled start and end window, and the plugin license. Every
 * other setting is returned as it came from the settings service.
 */
package com.seldelia.confluence.banner.service.rest;

import com.atlassian.annotations.security.UnrestrictedAccess;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.seldelia.confluence.banner.bean.BannerSettings;
import com.seldelia.confluence.banner.service.BannerSettingsService;
import com.seldelia.confluence.banner.service.BannerVisibilityProvider;
import com.seldelia.confluence.banner.utils.DateUtils;
import com.seldelia.confluence.banner.utils.LicenseUtils;

import jakarta.inject.Inject;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Optional;

/**
 * A REST resource that returns the announcement banner settings.
 */
@Path("/")
@Consumes({MediaType.APPLICATION_JSON})
@Produces({MediaType.APPLICATION_JSON})
public class RestAnnouncementBannerService {

    private final BannerSettingsService bannerSettingsService;

    private final LicenseUtils licenseUtils;

    @Inject
    public RestAnnouncementBannerService(final BannerSettingsService bannerSettingsService,
                                         final LicenseUtils licenseUtils) {
        this.bannerSettingsService = bannerSettingsService;
        this.licenseUtils = licenseUtils;
    }

    @GET
    @Path("settings")
    @UnrestrictedAccess
    public Response getSettings() {
        BannerSettings bannerSettings = bannerSettingsService.getBannerSettings();
        // The user is null for anonymous requests, and that null drives both the private and the
        // external visibility cases.
        ConfluenceUser authenticatedUser = AuthenticatedUserThreadLocal.get();

        // Hide the announcement when the banner is disabled or not meant for the caller.
        boolean isBannerDisable = BannerVisibilityProvider.VISIBILITY_DISABLE.equals(bannerSettings.getVisibility());
        // Private banners are hidden from anonymous callers.
        boolean isPrivateBannerHidden = BannerVisibilityProvider.VISIBILITY_PRIVATE.equals(bannerSettings.getVisibility())
                && (authenticatedUser == null);
        // External banners are the reverse: they are hidden from any logged-in caller.
        boolean isExternalBannerHidden = BannerVisibilityProvider.VISIBILITY_EXTERNAL.equals(bannerSettings.getVisibility())
                && (authenticatedUser != null);

        if (isBannerDisable || isPrivateBannerHidden || isExternalBannerHidden) {
            bannerSettings.setAnnouncement("");
        }

        DateTimeFormatter formatter = DateUtils.getFormatter();
        // Dates are stored as strings in the yyyy/MM/dd HH:mm pattern, and a null date leaves that
        // side of the window open. For example, with no end date the banner never expires by
        // schedule.
        Optional<LocalDateTime> startDate = Optional.ofNullable(bannerSettings.getStartDate()).map(d -> LocalDateTime.parse(d, formatter));
        Optional<LocalDateTime> endDate = Optional.ofNullable(bannerSettings.getEndDate()).map(d -> LocalDateTime.parse(d, formatter));
        // LocalDateTime carries no zone, so the window is compared against the server's local
        // clock.
        LocalDateTime now = LocalDateTime.now();

        // Boundaries are inclusive: a start equal to now is not after now, so the banner shows
        // from its exact start minute.
        boolean isBeforeScheduled = startDate.isPresent() && startDate.get().isAfter(now);
        boolean isAfterScheduled = endDate.isPresent() && endDate.get().isBefore(now);

        if (isBeforeScheduled || isAfterScheduled) {
            bannerSettings.setAnnouncement("");
        }

        // This check is independent of visibility and schedule, so a missing or faulty license
        // blanks even a visible, in-window banner.
        boolean isLicenseValid = licenseUtils.isValidLicense();
        if (!isLicenseValid) {
            bannerSettings.setAnnouncement("");
        }

        return Response.ok(bannerSettings).build();
    }
}
