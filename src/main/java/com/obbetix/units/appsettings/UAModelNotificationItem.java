/*
 * Holds one notification's text, identifier, and read, selected and seen flags, and renders its
 * Unix timestamp in seconds as a date string and a time string when constructed.
 */
package com.obbetix.units.appsettings;

import com.obbetix.logging.UALogger;

import java.sql.Time;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UAModelNotificationItem {

    private static final String TAG = UAModelNotificationItem.class.getName();

    private String description;
    private String notificationUID;
    private Boolean isSelected = false;
    private Boolean isSeen = false;
    private long timestamp;
    private String date;
    private String time;
    private Boolean isRead;

    public UAModelNotificationItem(String description, boolean isRead, long timestamp, String UID) {
        this.description = description;
        this.isRead = isRead;
        this.timestamp = timestamp;
        this.notificationUID = UID;
        // Both strings are formatted eagerly here; if either formatting throws, that field stays
        // null and its getter retries.
        setDate();
        setTime();
    }

    public String getDescription() {
        return description;
    }

    public void setSelected(Boolean selected) {
        this.isSelected = selected;
    }

    public Boolean isSelected() {
        return isSelected;
    }

    public Boolean isRead() {
        return isRead;
    }

    private void setDate() {
        try {
            // Locale.ENGLISH keeps the output independent of the device language, but the
            // formatter uses the default time zone, so timestamp 90 gives 01-01-1970 and, in UTC,
            // a time of 00:01.
            DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
            // The timestamp is in seconds; multiplying by 1000 in long arithmetic gives the
            // milliseconds Date expects.
            Date netDate = (new Date(timestamp * 1000));
            this.date = sdf.format(netDate);
        } catch (Exception e) {
            UALogger.logException(TAG, e);
        }
    }

    public String getDate() {
        if (date == null) {
            setDate();
        }
        return date;
    }

    private void setTime() {
        try {
            DateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            Time netTime = (new Time(timestamp * 1000));
            this.time = sdf.format(netTime);
        } catch (Exception e) {
            UALogger.logException(TAG, e);
        }
    }

    public String getTime() {
        if (time == null) {
            setTime();
        }
        return time;
    }

    public String getNotificationUID() {
        return notificationUID;
    }

    public void setSeen() {
        isSeen = true;
    }

    /**
     * Unboxes isSeen, which starts false and is only ever set to true, so it is never null here.
     */
    public boolean isSeen() {
        return isSeen;
    }
}
