package com.briviLio;

import android.os.SystemClock;

import java.util.Locale;

/**
 * Base of the library's logic classes (lxSigPro): a shared clock, the frame handed to the screens,
 * the text of an event id and the JSON keys of the device's text messages.
 */
public class lxPro {
    public final String name;

    public lxPro(String vName) {
        name = vName;
    }

    /** Monotonic clock in milliseconds. */
    public static long SystemTimeMs() {
        return SystemClock.elapsedRealtime();
    }

    /** Text for an event id: negative ids are errors. */
    public static String GetEidInFo(int eid) {
        if (eid >= 0) return String.format(Locale.ENGLISH, "ok:%d", eid);
        if (eid == -1) return "not supported";
        return String.format(Locale.ENGLISH, "error:0x%08x", eid);
    }

    /** One video frame: FrameType 1 is JPEG, 2 is YUV420P (0: none). */
    public static class lgFrameInFo {
        public int W = 0;
        public int H = 0;
        public int FrameType = 0;
        public byte[] FrameBuf = null;
    }

    /** Key of the command id in a device text message. */
    public static class lxCmd {
        public static String keyCmd() {
            return "cmd";
        }
    }

    /** A device callback message: its command id and the keys of its photo and record flags. */
    public static class lgDevCbk {
        public static int getKId() {
            return 2;
        }

        public static String keyDevCbkPic() {
            return "pic";
        }

        public static String keyDevCbkRec() {
            return "rec";
        }
    }

    /** A settings message: its command id. */
    public static class lgStrSet {
        public static int getKId() {
            return 1;
        }
    }
}
