package com.obbetix.units.appsettings;

/**
 * A language the app offers in the settings: its name ("automatic" for the device language),
 * its native name as shown in the list and its locale string (e.g. "nl_NL").
 */
public class UAModelLanguageItem {

    private String name;
    private String nativeName;
    private String locale;

    /**
     * The three values are set only here; the class has no setters, so an item never changes after
     * it is built.
     */
    public UAModelLanguageItem(String name, String nativeName, String locale) {
        this.name = name;
        this.nativeName = nativeName;
        this.locale = locale;
    }

    public String getName() {
        return name;
    }

    public String getNativeName() {
        return nativeName;
    }

    public String getLocale() {
        return locale;
    }
}
