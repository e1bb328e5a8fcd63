/*
 * Describes one content item: its links, display text, popup timing, battery threshold,
 * publication window and list of SendSetting objects. It is a mutable value. The mask constructor
 * fills omitted arguments with zero, empty strings, null or a new empty list and delegates to the
 * full constructor, and setters change the scalar fields afterwards. Several getters are second
 * names for the same field, so code written against either name sees one value.
 */
package entity;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A Contents row with its send settings. popupEvent is the BeaconEvent code the content answers;
 * conditionalExpires (epoch seconds) is set only for conditional contents.
 */
public final class ContentInfo {
    private long id;
    private String url;
    private String richUrl;
    private String imgUrl;
    private String title;
    private String msg;
    private String thumbnailRect;
    /**
     * Boxed and defaulting to null, unlike the other numbers, so an absent interval stays distinct
     * from an interval of 0.
     */
    private Integer popupInterval;
    private int popupEvent;
    /**
     * Stored exactly as given; nothing in this class compares it with a battery level or limits
     * its range.
     */
    private float batteryThreshold;
    private String pubFrom;
    /**
     * pubFrom and pubTo are kept as raw strings with no parsing here; each is the empty string
     * when omitted.
     */
    private String pubTo;
    /**
     * 0 when omitted; getValidUntil and setConditionalExpires read and write this same field.
     */
    private long conditionalExpires;
    /**
     * settings has no setter, and getSettings and getSendSettings both return this stored
     * reference.
     */
    private List<SendSetting> settings;

    public ContentInfo(long id, String url, String richUrl, String imgUrl, String title, String msg, String thumbnailRect, Integer popupInterval, int popupEvent, float batteryThreshold, String pubFrom, String pubTo, long conditionalExpires, List<SendSetting> settings) {
        this.id = id;
        this.url = url;
        this.richUrl = richUrl;
        this.imgUrl = imgUrl;
        this.title = title;
        this.msg = msg;
        this.thumbnailRect = thumbnailRect;
        this.popupInterval = popupInterval;
        this.popupEvent = popupEvent;
        this.batteryThreshold = batteryThreshold;
        this.pubFrom = pubFrom;
        this.pubTo = pubTo;
        this.conditionalExpires = conditionalExpires;
        this.settings = settings;
    }

    // A set bit i of mask takes the default for argument i (the Kotlin default-argument form).
    public ContentInfo(long id, String url, String richUrl, String imgUrl, String title, String msg, String thumbnailRect, Integer popupInterval, int popupEvent, float batteryThreshold, String pubFrom, String pubTo, long conditionalExpires, List<SendSetting> settings, int mask, DefaultConstructorMarker marker) {
        // Example: mask 128 + 8192 leaves popupInterval null and makes settings a new empty
        // ArrayList, while every other argument is used as given.
        this((mask & 1) != 0 ? 0L : id, (mask & 2) != 0 ? "" : url, (mask & 4) != 0 ? "" : richUrl, (mask & 8) != 0 ? "" : imgUrl, (mask & 16) != 0 ? "" : title, (mask & 32) != 0 ? "" : msg, (mask & 64) != 0 ? "" : thumbnailRect, (mask & 128) != 0 ? null : popupInterval, (mask & 256) != 0 ? 0 : popupEvent, (mask & 512) != 0 ? 0.0f : batteryThreshold, (mask & 1024) != 0 ? "" : pubFrom, (mask & 2048) != 0 ? "" : pubTo, (mask & 4096) != 0 ? 0L : conditionalExpires, (mask & 8192) != 0 ? new ArrayList<>() : settings);
    }

    public final long getId() {
        return id;
    }

    public final String getUrl() {
        return url;
    }

    public final String getRichUrl() {
        return richUrl;
    }

    public final String getImgUrl() {
        return imgUrl;
    }

    public final String getTitle() {
        return title;
    }

    public final String getMsg() {
        return msg;
    }

    public final String getThumbnailRect() {
        return thumbnailRect;
    }

    public final Integer getPopupInterval() {
        return popupInterval;
    }

    public final int getPopupEvent() {
        return popupEvent;
    }

    public final float getBatteryThreshold() {
        return batteryThreshold;
    }

    public final String getPubFrom() {
        return pubFrom;
    }

    public final String getPubTo() {
        return pubTo;
    }

    public final long getConditionalExpires() {
        return conditionalExpires;
    }

    public final List<SendSetting> getSettings() {
        return settings;
    }

    /**
     * getContentId, getEventCode, getValidUntil and getSendSettings are second names for id,
     * popupEvent, conditionalExpires and settings. The matching writer for id is setContentId.
     */
    public final long getContentId() {
        return id;
    }

    public final int getEventCode() {
        return popupEvent;
    }

    public final long getValidUntil() {
        return conditionalExpires;
    }

    public final List<SendSetting> getSendSettings() {
        return settings;
    }

    public final void setContentId(long value) {
        this.id = value;
    }

    public final void setUrl(String value) {
        this.url = value;
    }

    public final void setRichUrl(String value) {
        this.richUrl = value;
    }

    public final void setImgUrl(String value) {
        this.imgUrl = value;
    }

    public final void setTitle(String value) {
        this.title = value;
    }

    public final void setMsg(String value) {
        this.msg = value;
    }

    public final void setThumbnailRect(String value) {
        this.thumbnailRect = value;
    }

    public final void setPopupInterval(Integer value) {
        this.popupInterval = value;
    }

    public final void setPopupEvent(int value) {
        this.popupEvent = value;
    }

    public final void setBatteryThreshold(float value) {
        this.batteryThreshold = value;
    }

    public final void setPubFrom(String value) {
        this.pubFrom = value;
    }

    public final void setPubTo(String value) {
        this.pubTo = value;
    }

    public final void setConditionalExpires(long value) {
        this.conditionalExpires = value;
    }
}
