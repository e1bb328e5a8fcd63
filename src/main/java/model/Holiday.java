/*
 * Immutable value holding one holiday's date string, which HolidayMapper writes unchanged.
 */
package model;

/**
 * A Holiday row: one national holiday in the text form the server sends.
 */
public final class Holiday {
    private final String date;

    public Holiday(String date) {
        this.date = date;
    }

    public final String getDate() {
        return date;
    }
}
