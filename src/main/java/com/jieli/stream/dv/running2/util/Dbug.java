/*
 * Static logging front end: openOrCloseDebug sets a process-wide flag, and d, e, i, v and w each
 * take a tag and a message.
 */
package com.jieli.stream.dv.running2.util;

public class Dbug {
    private static boolean IS_DEBUG;

    public static void openOrCloseDebug(boolean isOpen) {
        IS_DEBUG = isOpen;
    }

    public static void d(String tag, String msg) {
    }

    public static void e(String tag, String msg) {
    }

    public static void i(String tag, String msg) {
    }

    public static void v(String tag, String msg) {
    }

    public static void w(String tag, String msg) {
    }

}
