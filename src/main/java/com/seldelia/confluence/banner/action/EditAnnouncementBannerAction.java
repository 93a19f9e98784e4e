/*
 * Backs the admin form for the announcement banner. doDefault copies the stored settings into the
 * form fields. On submit, the annotated setters take the request values, validate checks them and
 * may fill in a default duration, and execute turns the fields into a new BannerSettings, saves it
 * and passes the old and new settings to the audit service. Dates and the duration stay strings
 * until validate or the save parses them, so bad input becomes a field error rather than a
 * conversion failure.
 */
package com.seldelia.confluence.banner.action;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.seldelia.confluence.banner.bean.BannerSettings;
import com.seldelia.confluence.banner.service.BannerSettingsService;
import com.seldelia.confluence.banner.service.BannerVisibilityProvider;
import com.seldelia.confluence.banner.service.audit.BannerAuditService;
import com.seldelia.confluence.banner.utils.DateUtils;
import com.seldelia.confluence.banner.utils.LicenseUtils;
import com.seldelia.confluence.banner.utils.StringUtils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Optional;

import org.apache.struts2.interceptor.parameter.StrutsParameter;
import org.springframework.beans.factory.annotation.Autowired;

public class EditAnnouncementBannerAction extends ConfluenceActionSupport {
    private static final long serialVersionUID = 4522899130068616391L;

    @Autowired
    private transient BannerSettingsService bannerSettingsService;
    @Autowired
    private transient BannerAuditService bannerAuditService;
    @Autowired
    private transient LicenseUtils licenseUtils;

    private transient String announcement;
    private transient String visibility;
    private transient String startDate;
    private transient String endDate;

    private transient boolean printableBanner;
    private transient boolean closableBanner;

    private transient String closableDuration;

    public String getAnnouncement() {
        return announcement;
    }

    @StrutsParameter
    public void setAnnouncement(final String announcement) {
        this.announcement = announcement;
    }

    public String getVisibility() {
        return visibility;
    }

    @StrutsParameter
    public void setVisibility(final String visibility) {
        this.visibility = visibility;
    }

    public String getStartDate() {
        return startDate;
    }

    @StrutsParameter
    public void setStartDate(final String startDate) {
        // A null date means no bound; validate skips it instead of parsing it.
        this.startDate = StringUtils.trimToNull(startDate);
    }

    public String getEndDate() {
        return endDate;
    }

    @StrutsParameter
    public void setEndDate(final String endDate) {
        this.endDate = StringUtils.trimToNull(endDate);
    }

    public boolean isPrintableBanner() {
        return printableBanner;
    }

    @StrutsParameter
    public void setPrintableBanner(final boolean printable) {
        this.printableBanner = printable;
    }

    public boolean isClosableBanner() {
        return closableBanner;
    }

    @StrutsParameter
    public void setClosableBanner(final boolean closable) {
        this.closableBanner = closable;
    }

    public String getClosableDuration() {
        return closableDuration;
    }

    @StrutsParameter
    public void setClosableDuration(final String closableDuration) {
        this.closableDuration = StringUtils.trimToNull(closableDuration);
    }

    public List<String> getBannerVisibilites() {
        return BannerVisibilityProvider.getBannerVisibilites();
    }

    public boolean isValidLicense() {
        return licenseUtils.isValidLicense();
    }

    /**
     * The no-argument builder gives each saved configuration a fresh random id. parseInt has no
     * guard here, so closableDuration must already have passed validate, which leaves it as one to
     * four digits.
     */
    private BannerSettings getBannerSettings() {
        return BannerSettings.builder()
                .announcement(this.announcement)
                .visibility(this.visibility)
                .startDate(this.startDate)
                .endDate(this.endDate)
                .printable(this.printableBanner)
                .closable(this.closableBanner)
                .closableDuration(Optional.ofNullable(this.closableDuration).map(Integer::parseInt).orElse(null))
                .build();
    }

    @Override
    public String doDefault() throws Exception {
        // Prefills the form so it opens with the current banner; the Integer duration becomes its
        // decimal string, or null if absent.
        BannerSettings originalSettings = bannerSettingsService.getBannerSettings();

        this.announcement = originalSettings.getAnnouncement();
        this.visibility = originalSettings.getVisibility();
        this.startDate = originalSettings.getStartDate();
        this.endDate = originalSettings.getEndDate();
        this.printableBanner = originalSettings.isPrintable();
        this.closableBanner = originalSettings.isClosable();
        this.closableDuration = Optional.ofNullable(originalSettings.getClosableDuration()).map(Object::toString).orElse(null);

        return super.doDefault();
    }

    @Override
    public void validate() {
        // Only null is rejected; an empty announcement passes.
        if (this.announcement == null) {
            addFieldError("announcement", this.getText("banner.announcement.error"));
        }
        // The match is exact and case-sensitive, so null or "Public" fails.
        if (!this.getBannerVisibilites().contains(this.visibility)) {
            addFieldError("visibility", this.getText("banner.visibility.error"));
        }

        try {
            DateTimeFormatter formatter = DateUtils.getFormatter();
            // A missing date leaves that side open and skips the order check; a start equal to the
            // end passes, since only isAfter is tested.
            LocalDateTime start = Optional.ofNullable(this.startDate).map(date -> LocalDateTime.parse(date, formatter)).orElse(null);
            LocalDateTime end = Optional.ofNullable(this.endDate).map(date -> LocalDateTime.parse(date, formatter)).orElse(null);
            if (start != null && end != null && start.isAfter(end)) {
                addFieldError("scheduling", this.getText("banner.scheduling.startdate.error"));
            }
        } catch (final DateTimeParseException e) {
            addFieldError("scheduling", this.getText("banner.scheduling.error"));
        }

        // The pattern allows 1 to 9999 without leading zeros: "3" and "9999" pass, while "0", "03"
        // and "10000" fail. A bad or missing value is an error only for a closable banner;
        // otherwise it is replaced by the default so the save can still parse it.
        if (this.closableDuration == null || !this.closableDuration.matches("^[1-9][0-9]{0,3}$")) {
            if (this.closableBanner) {
                addFieldError("closableDuration", this.getText("banner.advanced.option.closable-duration.error"));
            } else {
                this.closableDuration = BannerSettingsService.DEFAULT_CLOSABLE_DURATION.toString();
            }
        }

        // Adds one page-level message so the form shows that nothing was saved.
        if (this.hasFieldErrors()) {
            this.messageHolder.addActionError(this.getText("banner.message.confignotsaved"));
        }
    }

    public String execute() throws Exception {
        BannerSettings newSettings = this.getBannerSettings();
        // The stored settings are read before the write so the audit gets the previous version;
        // swapping these steps would log the new settings as both old and new.
        BannerSettings oldSettings = bannerSettingsService.getBannerSettings();

        this.bannerSettingsService.setBannerSettings(newSettings);
        this.bannerAuditService.storeChange(oldSettings, newSettings);
        this.messageHolder.addActionSuccess("banner.message.configsaved");

        return SUCCESS;
    }
}
