/*
 * Stores the banner configuration in the global plugin settings, one string value per field under
 * keys prefixed "banner.settings.". Writing converts the booleans and the duration to text.
 * Reading casts each value back to String and replaces anything never stored with a default, so
 * callers get a fully populated BannerSettings apart from the two dates.
 */
package com.seldelia.confluence.banner.service;

import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.seldelia.confluence.banner.bean.BannerSettings;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class BannerSettingsService {
    private final PluginSettings pluginSettings;

    private static final String BASE_STORE_KEY = "banner.settings";
    private static final String ANNOUNCEMENT_STORE_KEY = BASE_STORE_KEY + ".announcement";
    private static final String VISIBILITY_STORE_KEY = BASE_STORE_KEY + ".visibility";
    private static final String STARTDATE_STORE_KEY = BASE_STORE_KEY + ".startdate";
    private static final String ENDDATE_STORE_KEY = BASE_STORE_KEY + ".enddate";
    private static final String PRINTABLE_STORE_KEY = BASE_STORE_KEY + ".printable";
    private static final String CLOSABLE_STORE_KEY = BASE_STORE_KEY + ".closable";
    private static final String CLOSABLE_DURATION_STORE_KEY = BASE_STORE_KEY + ".closableDuration";
    private static final String ID_STORE_KEY = BASE_STORE_KEY + ".id";

    /**
     * Duration used when none is stored and, in the edit action, when a non-closable banner is
     * submitted without a valid one.
     */
    public static final Integer DEFAULT_CLOSABLE_DURATION = 3;

    @Autowired
    BannerSettingsService(@ComponentImport PluginSettingsFactory pluginSettingsFactory) {
        // Global settings are site-wide rather than per space, and the keys are fixed, so one
        // banner configuration serves everything.
        this.pluginSettings = pluginSettingsFactory.createGlobalSettings();
    }

    public BannerSettings getBannerSettings() {
        String rawAnnouncement = (String) this.pluginSettings.get(ANNOUNCEMENT_STORE_KEY);
        String rawVisibility = (String) this.pluginSettings.get(VISIBILITY_STORE_KEY);
        String rawPrintable = (String) this.pluginSettings.get(PRINTABLE_STORE_KEY);
        String startDate = (String) this.pluginSettings.get(STARTDATE_STORE_KEY);
        String endDate = (String) this.pluginSettings.get(ENDDATE_STORE_KEY);
        String rawClosable = (String) this.pluginSettings.get(CLOSABLE_STORE_KEY);
        String rawClosableDuration = (String) this.pluginSettings.get(CLOSABLE_DURATION_STORE_KEY);
        String rawBannerId = (String) this.pluginSettings.get(ID_STORE_KEY);

        // Defaults for a store that was never written: empty id and text, visibility "disable",
        // printable true, not closable, and duration 3. Printable falls back to true only when its
        // key is absent, while parseBoolean turns a missing closable value into false.
        String id = Optional.ofNullable(rawBannerId).orElse("");
        String announcement = Optional.ofNullable(rawAnnouncement).orElse("");
        String visibility = Optional.ofNullable(rawVisibility).orElse(BannerVisibilityProvider.VISIBILITY_DISABLE);
        boolean printable = Optional.ofNullable(rawPrintable).map(Boolean::parseBoolean).orElse(true);
        boolean closable = Boolean.parseBoolean(rawClosable);
        Integer closableDuration = Optional.ofNullable(rawClosableDuration).map(Integer::parseInt).orElse(DEFAULT_CLOSABLE_DURATION);

        // The stored id replaces the random one the builder generates, so repeated reads yield the
        // same id.
        return BannerSettings.builder()
                .id(id)
                .announcement(announcement)
                .visibility(visibility)
                .startDate(startDate)
                .endDate(endDate)
                .printable(printable)
                .closable(closable)
                .closableDuration(closableDuration)
                .build();
    }

    public void setBannerSettings(BannerSettings banner) {
        // Every field is written on each save, the dates possibly as null; the duration must be
        // non-null because its toString is called.
        this.pluginSettings.put(ID_STORE_KEY, banner.getId());
        this.pluginSettings.put(ANNOUNCEMENT_STORE_KEY, banner.getAnnouncement());
        this.pluginSettings.put(VISIBILITY_STORE_KEY, banner.getVisibility());
        this.pluginSettings.put(STARTDATE_STORE_KEY, banner.getStartDate());
        this.pluginSettings.put(ENDDATE_STORE_KEY, banner.getEndDate());
        this.pluginSettings.put(PRINTABLE_STORE_KEY, Boolean.toString(banner.isPrintable()));
        this.pluginSettings.put(CLOSABLE_STORE_KEY, Boolean.toString(banner.isClosable()));
        this.pluginSettings.put(CLOSABLE_DURATION_STORE_KEY, banner.getClosableDuration().toString());
    }
}
