package unnamed;

import android.os.Build;
import android.os.Looper;

/**
 * Small static helpers of the control screen.
 */
public abstract class Utils {

    /** True when called on the UI (main) thread. */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** The gesture detector needs a 64-bit CPU; other devices are asked before it is started. */
    public static boolean isGestureSupported() {
        return Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    /** Frees what the screen helpers keep between screens (the shared toast holds a context). */
    public static void releaseAll() {
        HexLogger.cancelToast();
        HexLogger.toast = null;
    }
}
