/*
 * Formats a message and hands it to the matching android.util.Log level. All four level methods go
 * through the same format step, so they share its rules.
 */
package unnamed;

import java.util.Locale;

/**
 * printf-style logging onto android.util.Log: Log.debug(TAG, "x:%d", x).
 */
public final class Log {
    private Log() {
    }

    public static void debug(String tag, String fmt, Object... args) {
        android.util.Log.d(tag, format(fmt, args));
    }

    public static void info(String tag, String fmt, Object... args) {
        android.util.Log.i(tag, format(fmt, args));
    }

    public static void warn(String tag, String fmt, Object... args) {
        android.util.Log.w(tag, format(fmt, args));
    }

    public static void error(String tag, String fmt, Object... args) {
        android.util.Log.e(tag, format(fmt, args));
    }

    private static String format(String fmt, Object... args) {
        // With no arguments the text is logged as it is, so a lone percent sign cannot throw. A
        // null format logs "null".
        if (fmt == null || args == null || args.length == 0) {
            return String.valueOf(fmt);
        }
        // Locale.ENGLISH keeps decimal points as dots whatever the device language.
        return String.format(Locale.ENGLISH, fmt, args);
    }
}
