/*
 * Carries one content's pop-up schedule as a mutable holder keyed by id, with the content in
 * contentsId. Several accessors use names other than their fields: getContentSendSettingId and
 * setContentSendSettingId read and write id, and getNopopHoliday with setIsNopopNatlholiday read
 * and write isNopopNatlholiday. The masked constructor fills omitted arguments with 0, 0L or ""
 * before delegating. Otherwise every value is stored as given, and the day and time strings are
 * kept unparsed.
 */
package entity;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A ContentSendSetting row: when the content contentsId may pop up (days, time window, no pop-up on
 * national holidays or on the given dates).
 */
public final class SendSetting {
    private long id;
    private long contentsId;
    private String popupDay;
    private String popupStartTime;
    private String popupEndTime;
    /**
     * An int flag rather than a boolean; 0 is also its default from bit 32 of the mask.
     */
    private int isNopopNatlholiday;
    private String nopopDate;

    public SendSetting(long id, long contentsId, String popupDay, String popupStartTime, String popupEndTime, int isNopopNatlholiday, String nopopDate) {
        this.id = id;
        this.contentsId = contentsId;
        this.popupDay = popupDay;
        this.popupStartTime = popupStartTime;
        this.popupEndTime = popupEndTime;
        this.isNopopNatlholiday = isNopopNatlholiday;
        this.nopopDate = nopopDate;
    }

    // A set bit i of mask takes the default for argument i (the Kotlin default-argument form).
    public SendSetting(long id, long contentsId, String popupDay, String popupStartTime, String popupEndTime, int isNopopNatlholiday, String nopopDate, int mask, DefaultConstructorMarker marker) {
        // Example: mask 92 (4 + 8 + 16 + 64) blanks popupDay, popupStartTime, popupEndTime and
        // nopopDate, and keeps id, contentsId and the holiday flag as passed.
        this((mask & 1) != 0 ? 0L : id, (mask & 2) != 0 ? 0L : contentsId, (mask & 4) != 0 ? "" : popupDay, (mask & 8) != 0 ? "" : popupStartTime, (mask & 16) != 0 ? "" : popupEndTime, (mask & 32) != 0 ? 0 : isNopopNatlholiday, (mask & 64) != 0 ? "" : nopopDate);
    }

    public final long getContentSendSettingId() {
        return id;
    }

    public final long getContentsId() {
        return contentsId;
    }

    public final String getPopupDay() {
        return popupDay;
    }

    public final String getPopupStartTime() {
        return popupStartTime;
    }

    public final String getPopupEndTime() {
        return popupEndTime;
    }

    public final int getNopopHoliday() {
        return isNopopNatlholiday;
    }

    public final String getNopopDate() {
        return nopopDate;
    }

    public final void setContentSendSettingId(long value) {
        this.id = value;
    }

    public final void setContentsId(long value) {
        this.contentsId = value;
    }

    public final void setIsNopopNatlholiday(int value) {
        this.isNopopNatlholiday = value;
    }

    public final void setNopopDate(String value) {
        this.nopopDate = value;
    }

    public final void setPopupDay(String value) {
        this.popupDay = value;
    }

    public final void setPopupStartTime(String value) {
        this.popupStartTime = value;
    }

    public final void setPopupEndTime(String value) {
        this.popupEndTime = value;
    }
}
