/*
 * Forwards each message to Dbug.i under the tag "okHttp", but only while the static switch set by
 * setLog is on; it starts off.
 */
package com.jieli.stream.dv.running2.util;

import unnamed.fm;

public class HttpLogger implements fm.b {
    private static boolean isLog = false;

    public static void setLog(boolean isLog) {
        HttpLogger.isLog = isLog;
    }

    @Override
    public void log(String message) {
        if (isLog) {
            Dbug.i("okHttp", message);
        }
    }
}
