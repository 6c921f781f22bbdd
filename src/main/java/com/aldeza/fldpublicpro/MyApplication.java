/*
 * Holds process-wide state for the app. On creation it starts the native SDK and takes the root
 * path name from preferences, or from the app label if that is empty. It records the screen's long
 * and short sides, which MainActivity later copies, and loads five sound effects into a SoundPool.
 * Static helpers expose that state, play loaded sounds, run logcat into a file, and handle the
 * log-delete screen's result by restarting logging.
 */
package com.aldeza.fldpublicpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.example.sdk.UAVSDK;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import unnamed.FileUtils;
import unnamed.HexLogger;
import unnamed.PrefsHelper;

public class MyApplication extends Application {
    public static int designWidth = 960;
    public static int designHeight =  540;
    /**
     * Set once in onCreate, in pixels, whatever the orientation.
     */
    public static int screenLongSide, screenShortSide;
    public static MyApplication instance;
    public static Context appContext;
    public static boolean soundEnabled;
    public static SoundPool soundPool = null;
    public static SimpleDateFormat fileTimestampFormat = new SimpleDateFormat("yyyyMMdd-HHmmss.SSS", Locale.ENGLISH);
    public static SimpleDateFormat logTimestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
    public static String tempLogPath = null;
    public static String logFilePath = null;
    public static Process logcatProcess = null;
    /**
     * Maps keys 1 to 5 to the SoundPool sample ids filled in by loadSounds.
     */
    public static HashMap soundIds = new HashMap();
    /**
     * Activities added and removed by callers; removeActivity ignores null.
     */
    public ArrayList activities = new ArrayList();

    public static void startLogging(String logFilePath) {
        startLogcat(logFilePath);
    }

    public static String appName;

    /**
     * Returns the key_root_path_name preference, or the app label when that preference is empty or
     * missing.
     */
    public static String getRootPathName() {
        return appName;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static void showLogDisabled(Activity activity) {
        HexLogger.showToast(activity, "日志已禁用");
    }

    /**
     * Clears the logcat buffer, then starts a separate logcat process that keeps writing
     * timestamped lines to logFile, in place of the one an earlier call started. exec returns
     * without waiting, and an IOException is only printed.
     */
    public static void startLogcat(String logFile) {
        try {
            if (logcatProcess != null) logcatProcess.destroy();
            Runtime.getRuntime().exec("logcat -c");
            logcatProcess = Runtime.getRuntime().exec(String.format(Locale.ENGLISH, "logcat -f %s -v time", logFile));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * soundId must be a key loaded in loadSounds, and soundPool must already exist; a missing key
     * unboxes null and throws. loop follows SoundPool: 0 plays once, -1 repeats until stopped.
     */
    public static int playSound(int soundId, int loop) {
        return soundPool.play((Integer) soundIds.get(soundId), 1.0f, 1.0f, 0, loop, 1.0f);
    }

    public void addActivity(Activity activity) {
        this.activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        if (activity != null) {
            this.activities.remove(activity);
        }
    }

    /**
     * Allows up to 4 sounds at once on the music stream. load works asynchronously, so a sound
     * played before its load finishes may not be heard.
     */
    public void loadSounds() {
        SoundPool.Builder builder = new SoundPool.Builder();
        builder.setMaxStreams(4);// 音频最大数量

        AudioAttributes.Builder attributesBuilder = new AudioAttributes.Builder();
        attributesBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
        builder.setAudioAttributes(attributesBuilder.build());
        soundPool = builder.build();// 创建对象

        soundIds.put(1, soundPool.load(this, R.raw.takephoto, 1));
        soundIds.put(2, soundPool.load(this, R.raw.button, 1));
        soundIds.put(3, soundPool.load(this, R.raw.btn_middle, 1));
        soundIds.put(4, soundPool.load(this,R.raw.recode_start, 1));
        soundIds.put(5, soundPool.load(this, R.raw.recode_stop, 1));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = this;
        // Started here and destroyed in MainActivity.onDestroy.
        UAVSDK.getInstance().nativeCreate();
        appName = PrefsHelper.getSharedPreferences(getApplicationContext()).getString("key_root_path_name", null);
        PackageManager packageManager = this.getPackageManager();
        if (TextUtils.isEmpty(appName)) {
            appName = getApplicationInfo().loadLabel(packageManager).toString();
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // MainActivity copies these two values in its onCreate.
        screenLongSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        screenShortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        loadSounds();

        setupOptionalFeatures();
    }



    public final void setupOptionalFeatures() {
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Reacts only to request code 1011, although MainActivity passes it every activity result.
     * Confirming restarts logcat into logFilePath if that file exists, then shows a toast in
     * either case.
     */
    public static void handleLogDeleteResult(final Context context, int requestCode, int resultCode, Intent data) {
        if (requestCode == 1011) {
            AlertDialog.Builder builder=new AlertDialog.Builder(context).setTitle("提示:删除日志！重新开始一个记录！");
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if(FileUtils.fileExists(logFilePath)) {
                        MyApplication.startLogging(logFilePath);
                    }
                    HexLogger.showToast(context, "已删除");
                }
            });
            builder.create().show();
        }
    }
}
