/*
 * Holds one location log entry as eleven values fixed at construction. The class has getters only,
 * so a changed entry means building a new instance. The full constructor stores each argument
 * exactly as given. The masked constructor first swaps chosen arguments for defaults and then
 * delegates to the full one, which is how Kotlin callers that omit arguments reach this class.
 */
package entity;

import java.util.TimeZone;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A LocationLog row. The timezone defaults to the device's zone id.
 */
public final class LocationLogRecord {
    private long id;
    private int eventKind;
    private double latitude;
    private double longitude;
    private double altitude;
    private float acch;
    private float acca;
    private long locationDate;
    private long localTime;
    /**
     * Defaulted only when bit 512 of the mask is set; a null passed with that bit clear, or to the
     * full constructor, stays null.
     */
    private String timezone;
    private String debug;

    public LocationLogRecord(long id, int eventKind, double latitude, double longitude, double altitude, float acch, float acca, long locationDate, long localTime, String timezone, String debug) {
        this.id = id;
        this.eventKind = eventKind;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.acch = acch;
        this.acca = acca;
        this.locationDate = locationDate;
        this.localTime = localTime;
        this.timezone = timezone;
        this.debug = debug;
    }

    // A set bit i of mask takes the default for argument i (the Kotlin default-argument form).
    public LocationLogRecord(long id, int eventKind, double latitude, double longitude, double altitude, float acch, float acca, long locationDate, long localTime, String timezone, String debug, int mask, DefaultConstructorMarker marker) {
        // Example: mask 1536 (512 plus 1024) keeps the first nine arguments, sets debug to "" and
        // sets timezone to TimeZone.getDefault().getID(). The zone id is looked up on each such
        // construction, not once for the class.
        this((mask & 1) != 0 ? 0L : id, (mask & 2) != 0 ? 0 : eventKind, (mask & 4) != 0 ? 0.0 : latitude, (mask & 8) != 0 ? 0.0 : longitude, (mask & 16) != 0 ? 0.0 : altitude, (mask & 32) != 0 ? 0.0f : acch, (mask & 64) != 0 ? 0.0f : acca, (mask & 128) != 0 ? 0L : locationDate, (mask & 256) != 0 ? 0L : localTime, (mask & 512) != 0 ? TimeZone.getDefault().getID() : timezone, (mask & 1024) != 0 ? "" : debug);
    }

    public final long getId() {
        return id;
    }

    public final int getEventKind() {
        return eventKind;
    }

    public final double getLatitude() {
        return latitude;
    }

    public final double getLongitude() {
        return longitude;
    }

    public final double getAltitude() {
        return altitude;
    }

    public final float getAcch() {
        return acch;
    }

    public final float getAcca() {
        return acca;
    }

    public final long getLocationDate() {
        return locationDate;
    }

    public final long getLocalTime() {
        return localTime;
    }

    public final String getTimezone() {
        return timezone;
    }

    public final String getDebug() {
        return debug;
    }
}
