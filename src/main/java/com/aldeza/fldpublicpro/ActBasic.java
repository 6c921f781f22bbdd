/*
 * Base activity that the app's screens extend. It builds a shared window of four container layouts
 * plus a prompt view and a loading view, tracks screen metrics and orientation, and handles
 * runtime permissions. onCreate runs a fixed sequence: content view, container lookup, orientation
 * listener, silent permission checks, refreshLayout, then the subclass hooks initViews and
 * onLayoutChanged. That order means a subclass's views exist before its first layout pass.
 * Permission state lives in int fields that the request methods, onRequestPermissionsResult and
 * onActivityResult update, and configuration changes re-measure the screen and call
 * onLayoutChanged again.
 */
package com.aldeza.fldpublicpro;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aldeza.fldpublicpro.myview.lxLoadView;
import com.aldeza.fldpublicpro.myview.lxPromitView;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.HexLogger;
import unnamed.Log;
import unnamed.PrefsHelper;
import unnamed.WindowHelper;
import unnamed.LayoutUtils;

public class ActBasic extends AppCompatActivity {
    // Date format strings
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmssSSS", Locale.ENGLISH);
    public static SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMddHHmmssSS", Locale.ENGLISH);
    public static SimpleDateFormat logFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
    public String title = "";

    /**
     * Holds the last display rotation the orientation listener saw, as a Surface.ROTATION_* value,
     * starting at ROTATION_0.
     */
    public int lastRotation = 0;
    /**
     * onCreate creates this before calling refreshLayout, which enables or disables it, so
     * refreshLayout must never run earlier.
     */
    public OrientationEventListener orientationListener = null;

    /**
     * 1 means granted or not needed on this API level, and 0 means missing or a request is
     * pending. The location and storage fields can also hold -1 when requestPermission declined to
     * ask again.
     */
    public int locationPermission = 0;
    public int storagePermission = 0;
    public int cameraPermission = 0;
    public int audioPermission = 0;

    // UI
    public ViewGroup backgroundView = null;
    /**
     * onCreate fills this with keys 0 to 3 for the four containers of act_basic, and getViewGroup
     * returns null for any other key.
     */
    public final Map<Integer,ViewGroup> viewGroups = new HashMap<>();
    public lxLoadView loadView = null;
    public lxPromitView promptView = null;

    // State
    public boolean canExitOnDoubleClick = false;
    /**
     * Holds the time of the back press that showed the exit toast, which exitApp compares against
     * a 2000 ms window.
     */
    public long lastBackPressTime = 0;

    public boolean isTablet = false;
    public float density = 0;

    public float screenWidth = 0;
    public float screenHeight = 0;
    public float unitSize = 0;

    public  void refreshData(){};

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(WindowHelper.wrap(newBase));
    }
    /**
     * Subclass hook for building views. onCreate calls it after refreshLayout, so screen metrics
     * are already set, and before the first onLayoutChanged.
     */
    public  void initViews(){}

    /**
     * Receives true for Surface.ROTATION_270 and false for ROTATION_90. Rotations to 0 or 180 are
     * recorded but never reported.
     */
    public void onRotationChanged(boolean isNegative){}

    /**
     * Receives the current pixel size once after initViews in onCreate and again after each
     * configuration change.
     */
    public void onLayoutChanged(float width, float height){}
    /**
     * Returns 1 when the permission is held or the API is below 23. Returns 0 when it is missing
     * and either isRq is false or a request was just sent. Returns -1 when it is missing, the
     * system offers no rationale and this is not the first request. A preference keyed by the
     * permission name, defaulting to true, marks the first request and is set to false before it
     * goes out. Example: the first call finds no preference, requests and returns 0. A later call
     * that finds rationale false returns -1 without asking.
     */
    public int requestPermission(String power,int code,boolean isRq) {
        if (Build.VERSION.SDK_INT < 23)
            return 1;

        if (checkPermission(this,power)) {
            String lgCode = "OT";
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(power))
                lgCode = "WR";
            else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(power))
                lgCode = "FL";
            Log.debug("ActBasic","RequestPower[%s]: 有权限",lgCode);
            return 1;
        }

        if (isRq){
            Object ob = PrefsHelper.getValue(ActBasic.this,power,true);
            boolean isFirstRq = false;
            if (ob instanceof Boolean)
                isFirstRq = (boolean)ob;
            boolean isJx = ActivityCompat.shouldShowRequestPermissionRationale(this, power);

            String lgCode = "OT";
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(power))
                lgCode = "WR";
            else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(power))
                lgCode = "FL";
            Log.warn("ActBasic","RequestPower[%s]: 没有权限，向用户申请权限  解释:%d  首次:%d",lgCode,(isJx?1:0),(isFirstRq?1:0));

            // The request is sent only on a first request or one the system flags for rationale.
            // Otherwise -1 lets the caller offer the app settings screen instead.
            if (!isJx && !isFirstRq) {
                return -1;
            }

            if (isFirstRq)
                PrefsHelper.putValue(ActBasic.this,power,false);
            // The answer arrives asynchronously in onRequestPermissionsResult under the same code.
            ActivityCompat.requestPermissions(this, new String[]{power},code);
            return 0;
        }
        return 0;
    }
    /**
     * Uses request code 100. On -1 it shows a prompt whose OK button dismisses it and opens the
     * app's system settings. With isRq false, -1 cannot occur, so the call from onCreate never
     * shows the prompt.
     */
    public int requestLocationPermission(boolean isRq) {
        //请求位置权限
        locationPermission = requestPermission(Manifest.permission.ACCESS_FINE_LOCATION,100,isRq);
        if (locationPermission == -1){
            promptView.show(getString(R.string.msg_TipTitle),getString(R.string.lcPermissionMapRqTip),getString(R.string.msg_onBtn),getString(R.string.gotoSystemSetting),-1L,new lxPromitView.Callback(){
                @Override
                public void onBind(lxPromitView promptView, TextView contentTextView) {
                }

                @Override
                public void onButton(lxPromitView promptView, lxPromitView.Choice result) {
                    if (result == lxPromitView.Choice.Ok)
                    {
                        promptView.dismiss();
                        HexLogger.openAppSettings(ActBasic.this);
                    }
                }
            });
        }
        return locationPermission;
    }

    /**
     * Below API 23, permissions are granted at install, so this returns true. When the app targets
     * 23 or higher and the device is not exactly API 23, Context.checkSelfPermission decides;
     * otherwise PermissionChecker does. If the package lookup fails, the result is false.
     */
    public final boolean checkPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        boolean granted = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // targetSDKversion>=23 && androidSDKversion!=23 直接检查权限
            if (packageInfo.applicationInfo.targetSdkVersion >= 23
                    && Build.VERSION.SDK_INT != 23) {
                granted = (context.checkSelfPermission(permission)
                        == PackageManager.PERMISSION_GRANTED);
            } else {
                granted = (PermissionChecker.checkSelfPermission(context,permission)
                        == PackageManager.PERMISSION_GRANTED);
            }
        } catch (PackageManager.NameNotFoundException ex) {
            granted = false;
            ex.printStackTrace();
        }
        return granted;
    }
    /**
     * Above API 28 the field is set to 1 without any request, and at API 23 and below it is also
     * 1. From API 24 to 28 it goes through requestPermission with code 101 and, on -1, shows the
     * same settings prompt as location.
     */
    public int requestStoragePermission(boolean isRq) {
        //存储权限
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            storagePermission = 1;
        }
        else{
            if (Build.VERSION.SDK_INT >= 30){
                storagePermission = Environment.isExternalStorageManager()?1:0;
                if (storagePermission != 1 && isRq)
                {
                    promptView.show(getString(R.string.msg_TipTitle),getString(R.string.rwPermissionRqTip),getString(R.string.msg_onBtn),getString(R.string.gotoSystemSetting),-1L,new lxPromitView.Callback(){
                        @Override
                        public void onBind(lxPromitView promptView, TextView contentTextView) {
                        }

                        @Override
                        public void onButton(lxPromitView promptView, lxPromitView.Choice result) {
                            if (result == lxPromitView.Choice.Ok)
                            {
                                promptView.dismiss();
                                Intent intent = new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");
                                startActivityForResult(intent,999);
                            }
                        }
                    });
                }
            }else if (Build.VERSION.SDK_INT > 23) {
                storagePermission = requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 101,isRq);
                if (storagePermission == -1)
                {
                    promptView.show(getString(R.string.msg_TipTitle),getString(R.string.rwPermissionRqTip),getString(R.string.msg_onBtn),getString(R.string.gotoSystemSetting),-1L,new lxPromitView.Callback(){
                        @Override
                        public void onBind(lxPromitView promptView, TextView contentTextView) {
                        }

                        @Override
                        public void onButton(lxPromitView promptView, lxPromitView.Choice result) {
                            if (result == lxPromitView.Choice.Ok)
                            {
                                promptView.dismiss();
                                HexLogger.openAppSettings(ActBasic.this);
                            }
                        }
                    });
                }
            }else {
                storagePermission = 1;
            }
        }
        return storagePermission;
    }

    public ViewGroup getViewGroup(Integer index){
        return viewGroups.get(index);
    }
    public float getScreenHeight(){
        return screenHeight;
    }

    /**
     * onCreate, onStart and onConfigurationChanged all call this, so WindowHelper.wrap is applied
     * to the activity again after each of those events.
     */
    public void setupFullScreen() {
        WindowHelper.wrap(this);
    }

    /**
     * Re-reads device class, density and display size, then stretches the prompt and load views
     * over the full screen. unitSize is 2% of the shorter side: 1080x2340 gives 21.6. The
     * orientation listener runs only in landscape, where the two landscape sides can be told
     * apart, and only if the device can detect orientation.
     */
    public final void refreshLayout(){
        isTablet = HexLogger.isTabletDevice(this);
        density = HexLogger.getDensity(this);
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        unitSize = Math.min(metrics.widthPixels, metrics.heightPixels) * 0.02f;

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        LayoutUtils.placeView(0,0,screenWidth,screenHeight,promptView);
        LayoutUtils.placeView(0,0,screenWidth,screenHeight,loadView);

        boolean isPort = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isPort)
            logPortrait(screenWidth,screenHeight);
        else logLandscape(screenWidth,screenHeight);

        if (isPort)
            orientationListener.disable();
        else {
            if (orientationListener.canDetectOrientation())
                orientationListener.enable();
        }
    }

    @Override
    public  void onActivityResult(int requestCode, int resultCode, @Nullable Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // 999 is the code used to open the all-files-access settings screen, so on return the
        // state is read again from Environment.isExternalStorageManager.
        if (requestCode == 999) {
            storagePermission = Build.VERSION.SDK_INT >= 30 && Environment.isExternalStorageManager()?1:0;
        }
        // Every attached fragment also receives the result, whatever its request code.
        if (getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().size() > 0)
            for (Fragment fragment : getSupportFragmentManager().getFragments()){
                fragment.onActivityResult(requestCode,resultCode,data);
            }
    }
    @Override
    public void onBackPressed(){
        exitApp();
    }

    /**
     * With canExitOnDoubleClick off, the first back press finishes. With it on, a press more than
     * 2000 ms after the recorded one shows a toast and records its time, and a closer press
     * finishes. Example: a press at 0 shows the toast, and a press at 1500 ms finishes; a press at
     * 2500 ms would have toasted again.
     */
    private void exitApp(){
        long now = System.currentTimeMillis();
        if (canExitOnDoubleClick && now - lastBackPressTime > 2000){
            lastBackPressTime = System.currentTimeMillis();
            HexLogger.showToast(this, getString(R.string.ShowMsg_DClickExit));
            return;
        }
        HexLogger.cancelToast();
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The screen size is re-read before onLayoutChanged so subclasses lay out with the new
        // width and height.
        setupFullScreen();
        refreshLayout();
        onLayoutChanged(screenWidth,screenHeight);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MyApplication.getInstance().addActivity(this);

        setContentView(R.layout.act_basic);
        // Clean up fragments if restoring from saved state
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            List<Fragment> fragments = fm.getFragments();

            if (fragments != null) {
                fragments.size();
            }

            if (fragments != null) {
                FragmentTransaction transaction = fm.beginTransaction();
                for (Fragment fragment : fragments) {
                    transaction.remove(fragment);
                }
                transaction.commitAllowingStateLoss();
            }
        }

        setupFullScreen();

        viewGroups.clear();
        viewGroups.put(0,findViewById(R.id.act_main0_view));
        viewGroups.put(1,findViewById(R.id.act_main1_view));
        viewGroups.put(2,findViewById(R.id.act_main2_view));
        viewGroups.put(3,findViewById(R.id.act_main3_view));
        backgroundView = findViewById(R.id.act_bg_view);
        backgroundView.setVisibility(View.VISIBLE);
        // The load view is added after the prompt view, so it is drawn above it.
        if (backgroundView!=null) {
            promptView = new lxPromitView(this);
            backgroundView.addView(promptView);
            loadView = new lxLoadView(this);
            backgroundView.addView(loadView);
        }

        // Polls the display rotation on every sensor event but acts only when it differs from
        // lastRotation, so repeated events at one rotation do nothing.
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                int rotation = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                if (lastRotation != rotation) {
                    lastRotation = rotation;
                    if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
                        onRotationChanged(rotation == Surface.ROTATION_270);
                }
            }
        };
        orientationListener.disable();
        // isRq is false, so these calls only record the current state and show no dialog.
        requestLocationPermission(false);
        requestStoragePermission(false);
        // Must come after the listener and both overlay views exist, since refreshLayout positions
        // those views and toggles the listener.
        refreshLayout();

        initViews();
        onLayoutChanged(screenWidth,screenHeight);

        Log.info("ActBasic","onCreate");
    }

    @Override
    public void onDestroy() {
        orientationListener.disable();
        HexLogger.cancelToast();
        MyApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A null intent leaves the current one in place; otherwise getIntent returns the new
        // intent from now on.
        if (intent != null)
            setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i<permissions.length; i++){
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                switch (requestCode) {
                    case 100:
                        locationPermission = 1;
                        break;
                    case 101:
                        storagePermission = 1;
                        break;
                    case 102:
                        cameraPermission = 1;
                        break;
                    case 103:
                        audioPermission = 1;
                    break;
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        setupFullScreen();
        super.onStart();
    }
    public final void logLandscape(float width,float height){
        Log.info("ActBasic","横屏 WxH:%.0fx%.0f",width,height);
    }
    public final void logPortrait(float width,float height){
        Log.info("ActBasic","竖屏 WxH:%.0fx%.0f",width,height);
    }
}
