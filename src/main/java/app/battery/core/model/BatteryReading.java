/*
 * Immutable holder for one battery sample, which BatteryDatabase.insertReading writes into the
 * table field by field.
 */
package app.battery.core.model;

/**
 * One row of the battery table: level in percent, voltage in mV, temperature in tenths of °C.
 */
public class BatteryReading {

    private final int id;
    private final String date;
    private final int level;
    private final int voltage;
    private final int temperature;

    public BatteryReading(int id, String date, int level, int voltage, int temperature) {
        this.id = id;
        this.date = date;
        this.level = level;
        this.voltage = voltage;
        this.temperature = temperature;
    }

    /**
     * Use this for readings not yet stored: id is set to 0, and insertReading never writes it,
     * because the table assigns ids itself.
     */
    public BatteryReading(String date, int level, int voltage, int temperature) {
        this(0, date, level, voltage, temperature);
    }

    public String getDate() {
        return date;
    }

    public int getLevel() {
        return level;
    }

    public int getVoltage() {
        return voltage;
    }

    public int getTemperature() {
        return temperature;
    }
}
