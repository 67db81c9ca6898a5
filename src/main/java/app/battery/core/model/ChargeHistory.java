/*
 * Immutable holder for one finished charge session. NotificationService builds it on unplug and
 * BatteryDatabase.insertChargeHistory stores it field by field.
 */
package app.battery.core.model;

/**
 * One charge session, a row of the charge_history table.
 */
public class ChargeHistory {

    private final int id;
    private final String date;
    /**
     * Holds the EXTRA_PLUGGED value seen at plug-in, as NotificationService passes it.
     */
    private final int type;
    private final int startLevel;
    private final int endLevel;
    /**
     * The three times are text already formatted like "02h 05m". timeFull and timeOver are empty
     * when the battery never reached full during the session.
     */
    private final String timeTotal;
    private final String timeFull;
    private final String timeOver;

    public ChargeHistory(int id, String date, int type, int startLevel, int endLevel, String timeTotal,
                         String timeFull, String timeOver) {
        this.id = id;
        this.date = date;
        this.type = type;
        this.startLevel = startLevel;
        this.endLevel = endLevel;
        this.timeTotal = timeTotal;
        this.timeFull = timeFull;
        this.timeOver = timeOver;
    }

    public String getDate() {
        return date;
    }

    public int getType() {
        return type;
    }

    public int getStartLevel() {
        return startLevel;
    }

    public int getEndLevel() {
        return endLevel;
    }

    public String getTimeTotal() {
        return timeTotal;
    }

    public String getTimeFull() {
        return timeFull;
    }

    public String getTimeOver() {
        return timeOver;
    }
}
