/*
 * Holds three list display settings that are fixed in the constructor and only read afterwards:
 * whether to use a map, a mode string, and a rounded flag.
 */
package com.obbetix.units.list;

public class UAListContent {
    private boolean useMap;
    private String mode;
    private boolean isRounded;

    public UAListContent(boolean useMap, String mode, boolean isRounded) {
        this.useMap = useMap;
        this.mode = mode;
        this.isRounded = isRounded;
    }

    public boolean isRounded() { return this.isRounded; }
    public String getMode() { return this.mode; }
    public boolean useMap() { return this.useMap; }
}
