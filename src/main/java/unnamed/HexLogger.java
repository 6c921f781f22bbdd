package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.aldeza.fldpublicpro.MainActivity;
import com.aldeza.fldpublicpro.MyApplication;
import com.aldeza.fldpublicpro.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the screens: rounded backgrounds, toasts, screen navigation, settings
 * pages, hex dumps and a few file and format helpers.
 */
public abstract class HexLogger {
    public static final String TAG = "HexLogger";
    public static Toast toast = null;

    /** Fills the view's background with a rounded rectangle of colour fill and a stroke of strokePx. */
    public static void setRoundBackground(int fill, int strokePx, int strokeColor, float radius, View view) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill);
        drawable.setStroke(strokePx, strokeColor);
        drawable.setCornerRadius(radius);
        view.setBackground(drawable);
    }

    /** Default background is normalRes; pressed or selected shows pressedRes. */
    public static void setBackgroundStates(Context context, View view, int normalRes, int pressedRes) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(pressedRes));
        states.addState(new int[]{android.R.attr.state_selected}, context.getResources().getDrawable(pressedRes));
        states.addState(new int[]{}, context.getResources().getDrawable(normalRes));
        view.setBackground(states);
    }

    /** Gives a view that has no parent yet its width and height. */
    public static void setViewSize(float width, float height, View view) {
        view.setLayoutParams(new ViewGroup.LayoutParams((int) width, (int) height));
    }

    /** One toast is reused, so a new message replaces the one on screen. */
    public static void showToast(Context context, String msg) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    public static boolean isTabletDevice(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** Opens this app's details page in the system settings, where permissions are granted. */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /** Starts cls; the bundle, if any, is handed on as the intent's extras. */
    public static void startScreen(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    /** Finishes every activity registered with MyApplication. */
    public static void exitApp() {
        MyApplication app = MyApplication.getInstance();
        for (Object activity : new ArrayList<Object>(app.activities)) {
            ((Activity) activity).finish();
        }
        app.activities.clear();
    }

    /**
     * Text of the launcher's status button. The launcher's refresh timer sets lastConnectedTime on
     * every tick (55 ms) at which the stream is ready and streaming, so a time within the last
     * 1100 ms (the same window dataActive uses) means the device is connected.
     */
    public static String getStatusText(MainActivity activity) {
        long now = System.currentTimeMillis();
        boolean connected = activity.lastConnectedTime > 0 && now - activity.lastConnectedTime <= 1100;
        return activity.getString(connected ? R.string.Connected : R.string.plsConnect);
    }

    /**
     * Returns "label" followed by the first len bytes in hex ("label 0A FF ..."); with log true the
     * line is also written to the log.
     */
    public static String logHex(String label, boolean log, byte[] data, int len) {
        StringBuilder sb = new StringBuilder(label == null ? "" : label);
        if (data != null) {
            len = Math.min(len, data.length);
            sb.append(" [").append(len).append("]");
            for (int i = 0; i < len; i++) {
                sb.append(String.format(Locale.ENGLISH, " %02X", data[i] & 0xFF));
            }
        } else {
            sb.append(" null");
        }
        String text = sb.toString();
        if (log) {
            android.util.Log.d(TAG, text);
        }
        return text;
    }

    /** Page statistics end marker; nothing collects page statistics here. */
    public static void logPageEnd(Activity activity) {
    }

    /** True if the part after the last '.' of name equals one of exts, ignoring case. */
    public static boolean hasExtension(String name, String... exts) {
        if (name == null) {
            return false;
        }
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        String ext = name.substring(dot + 1);
        for (String e : exts) {
            if (ext.equalsIgnoreCase(e)) {
                return true;
            }
        }
        return false;
    }

    public static String formatTime(String pattern, long timeMs) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(timeMs));
    }

    /** Writes the bitmap to path as a JPEG. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            android.util.Log.e(TAG, "saveBitmap " + path, e);
            return false;
        }
    }
}
