package com.obbetix.logging;

import android.content.Context;
import android.util.Log;

/**
 * Every public method has an empty body, so all logging and toast calls are no-ops. The private
 * helpers hold the Log.d, Log.i and Log.e calls and are not called from the public methods as
 * shown.
 */
public abstract class UALogger {
    private static final String TAG = UALogger.class.getName();

    /**
     * Logs an exception. Logging is disabled in this build, so this does nothing.
     *
     * @param clazz is the tag of the class where this is used.
     * @param e is the <code>Exception</code> object that was caught.
     */
    public static void logException(String clazz, Exception e) {
    }

    /**
     * Logs an exception with a message. Logging is disabled in this build, so this does nothing.
     *
     * @param clazz is the tag of the class where this is used.
     * @param e is the <code>Exception</code> object that was caught.
     * @param s is a <code>String</code> which contains the message.
     */
    public static void logException(String clazz, Exception e, String s) {
    }

    /**
     * Logs a message. Logging is disabled in this build, so this does nothing.
     *
     * @param clazz is the tag of the class where this is used.
     * @param s is a <code>String</code> which contains the message.
     */
    public static void log(String clazz, String s){
    }

    /**
     * Logs a message with a level. Logging is disabled in this build, so this does nothing.
     *
     * @param clazz is the tag of the class where this is used.
     * @param s is a <code>String</code> which contains the message.
     * @param level can be debug (0), info (1) or error (2).
     */
    public static void log(String clazz, String s, int level) {
    }

    /**
     * Shows a message as a toast. Logging is disabled in this build, so this does nothing.
     *
     * @param context is the Activity where the toast would be shown.
     * @param s is the desired content of the toast.
     */
    public static void logToast(Context context, String s) {
    }

    /**
     * Shows a message as a toast. Logging is disabled in this build, so this does nothing.
     *
     * @param context is the Activity where the toast would be shown.
     * @param s is the desired content of the toast.
     * @param length is the amount of time the toast would be shown.
     */
    public static void logToast(Context context, String s, int length) {
    }

    /**
     * A null tag falls back to this class's name and a null message to a placeholder, so Log
     * always gets non-null arguments.
     */
    private static void debugLog(String name, String s) {
        if (name == null)
            name = TAG;
        if (s == null)
            s = "No message provided";
        Log.d(name, s);
    }

    private static void infoLog(String name, String s) {
        if (name == null)
            name = TAG;
        if (s == null)
            s = "No message provided";
        Log.i(name, s);
    }

    private static void errorLog(String name, String s) {
        if (name == null)
            name = TAG;
        if (s == null)
            s = "No message provided";
        Log.e(name, s);
    }

    /**
     * These values match the level parameter of log(String, String, int).
     */
    public static final int DEBUG = 0;
    public static final int INFO = 1;
    public static final int ERROR = 2;
}
