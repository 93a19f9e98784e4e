/*
 * Holds one banner configuration as a mutable value object that templates read and that is bound
 * as XML. Instances come from Builder. builder() starts from a newly generated random UUID id,
 * while builder(settings) copies every field, id included, so a caller can change some values and
 * keep the identity. The settings service builds one from stored strings and the edit action
 * builds one from form fields. The setters allow changing a built instance in place.
 */
package com.seldelia.confluence.banner.bean;

import com.atlassian.velocity.htmlsafe.HtmlSafe;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.UUID;

@XmlRootElement
public class BannerSettings {
    private String id;
    private String announcement;
    private String visibility;
    private String startDate;
    private String endDate;
    private boolean printable;
    private boolean closable;
    private Integer closableDuration;

    /**
     * Package-private, so other packages must create instances through the builder.
     */
    BannerSettings(String id,
                   String announcement,
                   String visibility,
                   String startDate,
                   String endDate,
                   boolean printable,
                   boolean closable,
                   Integer closableDuration) {
        this.id = id;
        this.announcement = announcement;
        this.visibility = visibility;
        this.startDate = startDate;
        this.endDate = endDate;
        this.printable = printable;
        this.closable = closable;
        this.closableDuration = closableDuration;
    }

    @XmlElement
    public String getId() {
        return id;
    }

    /**
     * Marked HtmlSafe, so Velocity templates output the announcement as HTML without escaping it.
     */
    @HtmlSafe
    @XmlElement
    public String getAnnouncement() {
        return announcement;
    }

    @XmlElement
    public String getVisibility() {
        return visibility;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public boolean isPrintable() {
        return printable;
    }

    public boolean isClosable() {
        return closable;
    }

    /**
     * Null when a builder never set it; the settings service always supplies a value when reading.
     */
    @XmlElement
    public Integer getClosableDuration() {
        return closableDuration;
    }

    /**
     * The parameter is named uuid, but any string is accepted, including the empty id the service
     * uses when none is stored.
     */
    public void setId(String uuid) {
        this.id = uuid;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setPrintable(boolean printable) {
        this.printable = printable;
    }

    public void setClosable(boolean closable) {
        this.closable = closable;
    }

    public void setClosableDuration(Integer closableDuration) {
        this.closableDuration = closableDuration;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(BannerSettings settings) {
        return new Builder(settings);
    }

    /**
     * Collects values for one BannerSettings. build reads the current fields on each call, so one
     * builder can produce several instances, each with the same id unless id is changed between
     * calls. Unset booleans default to false and unset objects to null.
     */
    public static class Builder {
        private String id;
        private String announcement;
        private String visibility;
        private String startDate;
        private String endDate;
        private boolean printable;
        private boolean closable;
        private Integer closableDuration;

        /**
         * Each blank builder draws its own random UUID, so settings built this way get different
         * ids unless id(...) overrides them.
         */
        private Builder() {
            this.id = UUID.randomUUID().toString();
        }

        /**
         * Copies the fields directly, including the id; later builder calls leave the source
         * untouched because the fields are strings, booleans and an Integer, all immutable.
         */
        private Builder(BannerSettings settings) {
            this.id = settings.id;
            this.announcement = settings.announcement;
            this.visibility = settings.visibility;
            this.startDate = settings.startDate;
            this.endDate = settings.endDate;
            this.printable = settings.printable;
            this.closable = settings.closable;
            this.closableDuration = settings.closableDuration;
        }

        public BannerSettings build() {
            return new BannerSettings(this.id,
                    this.announcement,
                    this.visibility,
                    this.startDate,
                    this.endDate,
                    this.printable,
                    this.closable,
                    this.closableDuration);
        }

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder announcement(String announcement) {
            this.announcement = announcement;
            return this;
        }

        public Builder visibility(String visibility) {
            this.visibility = visibility;
            return this;
        }

        public Builder startDate(String startDate) {
            this.startDate = startDate;
            return this;
        }

        public Builder endDate(String endDate) {
            this.endDate = endDate;
            return this;
        }

        public Builder printable(boolean printable) {
            this.printable = printable;
            return this;
        }

        public Builder closable(boolean closable) {
            this.closable = closable;
            return this;
        }

        public Builder closableDuration(Integer closableDuration) {
            this.closableDuration = closableDuration;
            return this;
        }
    }
}
