/*
 * Plain mutable pair read by NationAdapter; its name is also compared with the saved language to
 * find the chosen row.
 */
package app.batterymanager.core.model;

/**
 * One row of the language list: a flag drawable and the language's display name (the value
 * stored as "language").
 */
public class NationItem {
    public int flagResId;
    public String name;

    public NationItem(int flagResId, String name) {
        this.flagResId = flagResId;
        this.name = name;
    }
}
