/*
 * Runs the app's start screen: five buttons and a Wi-Fi status panel sit over a looping intro
 * video, all sized in pixels from the screen's short side. onCreate finds the views, lays them
 * out, registers with the shared StreamKind manager, starts a status thread and asks for runtime
 * permissions. onResume and onPause attach and detach the stream listeners, pause the status
 * thread, and start or stop a 55 ms timer that tracks data and connection times. The status thread
 * and the timer run off the UI thread and share plain fields with it; UI changes go through
 * runOnUiThread.
 */
package com.aldeza.fldpublicpro;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.sdk.UAVSDK;
import com.aldeza.fldpublicpro.myview.lxVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.BaseController;
import unnamed.DroneController;
import unnamed.FileUtils;
import unnamed.FrameHolder;
import unnamed.HexLogger;
import unnamed.PrefsHelper;
import unnamed.StreamKind;
import unnamed.LayoutUtils;
import unnamed.LocaleUtils;

public class MainActivity extends Activity implements View.OnClickListener, StreamKind.StreamListener {
    /**
     * Static, so every instance sees the same value; when it is true at onCreate, a background
     * thread copies files once write permission is granted.
     */
    public static boolean copyEnabled;
    public lxVideoView videoView;
    public FrameLayout rootLayout;
    public TextView helpButton;
    public TextView albumButton;
    public TextView startButton;
    public TextView calibrateButton;
    public TextView exportLogButton ;
    /**
     * Loop flag for copyThread; onDestroy clears it so the thread's wait loop ends.
     */
    public boolean running=true;
    public Thread copyThread=null;
    /**
     * One StreamKind instance is shared across the process. This activity registers as its
     * listener in onCreate and sets or clears modeListener and stateListener in onResume and
     * onPause.
     */
    public static StreamKind sdkManager = StreamKind.getInstance();
    public float wifiViewWidth = 0.0f;
    public float unitSize = 0.0f;
    public FrameLayout wifiView = null;
    public TextView wifiButton = null;
    public ListView wifiButtonList = null;
    /**
     * Holds the last result of requestPermission: 1 granted, 0 asked or not asked, -1 denied with
     * no prompt left. onRequestPermissionsResult can also raise it to 1.
     */
    public int locationPermissionState = 0;
    /**
     * Same values as locationPermissionState, but it is also 1 on API levels where storage needs
     * no runtime grant.
     */
    public int storagePermissionState = 0;
    public String language = null;
    public static int screenLongSide, screenShortSide;
    public int overlayColor = 1342177280;
    public float panelSize = 0;
    public float padding = 0f;
    public static final String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION};
    public static final String[] locationAndStoragePermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Codes 1 and 2 are matched in onRequestPermissionsResult; 300 and 301 are matched in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_LOCATION = 2;
    private static final int REQUEST_CODE_STORAGE = 1;
    private static final int REQUEST_CODE_SELECT_LANGUAGE = 300;
    private static final int REQUEST_CODE_RW = 301;

    public final boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(this,
                permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Sizes and places every view in pixels from the screen's long and short sides, whatever the
     * orientation, so it must run after the views are found in onCreate.
     */
    public final void layoutViews()
    {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float w = Math.max(metrics.widthPixels, metrics.heightPixels);
        float h = Math.min(metrics.widthPixels, metrics.heightPixels);
        float longSide = w;
        float shortSide = h;
        // On a 1920x1080 screen: panelSize = 129.6, unitSize = 108, wifiViewWidth = 540, padding =
        // 86.4.
        panelSize = Math.min(w, h)* 0.12f;
        unitSize = shortSide * 0.1f;
        wifiViewWidth = 5f * unitSize;
        padding = 0.08f * shortSide;

        float y1 = padding + (padding + panelSize)*0;

        LayoutUtils.placeView(1.0f * panelSize + padding + padding,y1,
                panelSize,panelSize, helpButton);

        // Button height is 120 px per 1080 px of short side, so it is 120 at 1080, and each button
        // is 2.7 times that, 324 wide.
        float tbW = 120f * shortSide / 1080;
        float numBtn = 4;
        float btnW = 2.7f * tbW;
        // Width left over after four buttons and three gaps; half of it becomes the left margin,
        // which centres the row. At 1920x1080: 1920 - 1296 - 259.2 = 364.8. The row starts at x =
        // 182.4, the buttons sit at 182.4, 592.8, 1003.2 and 1413.6, and the row ends at 1737.6,
        // leaving 182.4 on the right.
        float width =longSide- numBtn * btnW - 3*padding;
        y1 = padding;
        // The export-log button goes in the top-right corner, one padding in from both edges.
        LayoutUtils.placeView(w-btnW-padding,y1,
                btnW,tbW, exportLogButton);

        // The bottom row sits half a button height above the bottom edge.
        y1 = h - (tbW*1.5f);
        float x1 = width/2.0f;
        LayoutUtils.placeView(x1,y1,
                btnW,tbW, helpButton);

        x1 += padding+btnW;
        LayoutUtils.placeView(x1,y1,
                btnW, tbW, albumButton);

        x1 += padding+btnW;
        LayoutUtils.placeView(x1,y1,
                btnW,tbW, startButton);

        x1 += padding+btnW;
        LayoutUtils.placeView(x1,y1,
                btnW,tbW, calibrateButton);

        // The video covers the full long-by-short area.
        LayoutUtils.placeView(0,0,
                longSide, shortSide, videoView);

        // Text is 35% of button height, which is 42 px at tbW = 120.
        float textSize = 0.35f*tbW;
        helpButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        albumButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        calibrateButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        startButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        exportLogButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);




        HexLogger.setRoundBackground(overlayColor, 2,
                1358954495, tbW/2.0f , albumButton);

        HexLogger.setRoundBackground(overlayColor, 2,
                1358954495, tbW/2.0f , helpButton);

        HexLogger.setRoundBackground(overlayColor, 2,
                1358954495, tbW/2.0f , startButton);

        HexLogger.setRoundBackground(overlayColor, 2,
                1358954495, tbW/2.0f , calibrateButton);

        HexLogger.setRoundBackground(overlayColor, 2,
                1358954495, tbW/2.0f , exportLogButton);


        // The Wi-Fi panel is always laid out collapsed.
        boolean spread = false;
        layoutWifiPanel(spread);
    }


    /**
     * Both StreamListener callbacks do nothing; startRefreshTimer reads the connection state by
     * polling instead.
     */
    @Override
    public void onStreamModeChanged(StreamKind.Kind kind) {

    }

    @Override
    public void onConnStateChanged(BaseController controller, BaseController.ConnState connState) {

    }

    public static StreamKind getSdkManager() {
        return sdkManager;
    }

    /**
     * Static accessors that the copy thread uses to read and set the running flag.
     */
    public static boolean isRunning(MainActivity mainActivity) {
        return mainActivity.running;
    }

    public static void setRunning(MainActivity mainActivity,boolean state) {
        mainActivity.running = state;
    }
    /**
     * Checks every listed permission and asks, in one system request under requestCode, only for
     * those not yet granted. Returns true only when all are already granted. It returns false for
     * a null or empty list and whenever a request was needed, even if one was sent, because the
     * answer arrives later in onRequestPermissionsResult.
     */
    public final boolean requestPermissionList(String[] permissions, int requestCode, boolean shouldRequest) {
        if (permissions == null || permissions.length == 0) {
            return false;
        }

        List<String> requestList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                requestList.add(permission);
            }
        }

        if (requestList.size() == 0) {
            return true;
        }

        if (shouldRequest) {
            ActivityCompat.requestPermissions(this,
                    requestList.toArray(new String[0]),
                    requestCode);
        }

        return false;
    }

    /**
     * Returns 1 if the permission is granted. Returns 0 after sending a request, or when
     * shouldRequest is false. Returns -1 when the system would no longer show a prompt.
     */
    private int requestPermission(String permission, int requestCode, boolean shouldRequest) {

        if (ContextCompat.checkSelfPermission(this,
                permission) == PackageManager.PERMISSION_GRANTED) {
            return 1; // Permission granted
        } else if (shouldRequest) {
            // A stored flag per permission marks that it has been asked once. Before the first
            // request the rationale check is also false, so without the flag a never-asked
            // permission could not be told from one denied for good. Trace: on the first call the
            // flag is 0, so it is saved as 1, a request is sent and 0 returned. After a plain
            // denial the rationale is true, so the request goes out again. Once the rationale
            // turns false with the flag at 1, -1 is returned.
            int flag = getPermissionFlag(permission);
            boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                    this, permission);

            if (shouldShowRationale || flag == 0) {
                if (flag == 0) {
                    savePermissionFlag(permission, 1);
                }

                ActivityCompat.requestPermissions(this,
                        new String[]{permission},
                        requestCode);
                return 0;
            }

            return -1;
        }
        return 0;
    }


    /**
     * Reads the per-permission flag saved under the "XXH-" prefix; it is 0 when nothing was saved.
     */
    private int getPermissionFlag(String permission) {
        return  (Integer) PrefsHelper.getValue(this, "XXH-" + permission, 0);
    }
    /**
     * Updates locationPermissionState. When an explicit request yields -1, it offers to open the
     * app's system settings, where the permission can still be granted.
     */
    public int requestLocationPermission(boolean shouldRequest) {
        locationPermissionState = requestPermission(
                Manifest.permission.ACCESS_FINE_LOCATION,
                REQUEST_CODE_LOCATION, shouldRequest);

        if (locationPermissionState == -1 && shouldRequest) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(getString(R.string.lcPermissionWiFiRqTip));
            // The button labelled with tip_YesBtn is set as the negative button and opens app
            // settings; the tip_NoBtn button only dismisses the dialog.
            builder.setNegativeButton(getString(R.string.tip_YesBtn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    HexLogger.openAppSettings(MainActivity.this);
                }
            });
            builder.setPositiveButton(getString(R.string.tip_NoBtn), null);
            builder.create().show();
        }

        return locationPermissionState;
    }

    /**
     * Returns 1 without any prompt above API 28 and at API 23 or lower.
     */
    public int requestStoragePermission(boolean shouldRequest) {
        if (Build.VERSION.SDK_INT > 28) {
            storagePermissionState = 1;
        } else if (Build.VERSION.SDK_INT >= 30) {
            storagePermissionState = Environment.isExternalStorageManager() ? 1: 0;

            if (storagePermissionState != 1 && shouldRequest) {

                final AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(getString(R.string.rwPermissionRqTip));
                builder.setNegativeButton(getString(R.string.tip_YesBtn), new DialogInterface.OnClickListener() {
                   @Override
                  public void onClick(DialogInterface dialogInterface, int i) {
                      startActivityForResult(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION), REQUEST_CODE_RW);
                         }
                         });
                builder.setPositiveButton(getString(R.string.tip_NoBtn), null);
                builder.create().show();
            }
        } else if (Build.VERSION.SDK_INT > 23) {
            // API 24 to 28 uses the runtime WRITE_EXTERNAL_STORAGE permission.
            storagePermissionState = requestPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    REQUEST_CODE_STORAGE, shouldRequest);

            // requestPermission returns -1 only when shouldRequest is true, so this dialog appears
            // only on an explicit request.
            if (storagePermissionState == -1) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(getString(R.string.rwPermissionRqTip));
                builder.setNegativeButton(getString(R.string.tip_YesBtn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        HexLogger.openAppSettings(MainActivity.this);
                    }
                });
                builder.setPositiveButton(getString(R.string.tip_NoBtn), null);
                builder.create().show();
            }
        } else {
            storagePermissionState = 1;
        }

        return storagePermissionState;
    }

    /**
     * Forwards every result to MyApplication first, then handles the language screen and the
     * all-files-access settings screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyApplication.handleLogDeleteResult( this, requestCode,resultCode, data);
        // language was captured in onCreate; if the language screen changed it, recreate rebuilds
        // the activity in the new locale.
        if (requestCode == REQUEST_CODE_SELECT_LANGUAGE) {
            if (language != null) {
                String currentLanguage = LocaleUtils.getLocale(this).getLanguage();
                if (!language.equals(currentLanguage)) {
                    recreate();
                    return;
                }
            }
        } else if (requestCode == REQUEST_CODE_RW) {
            // Re-reads all-files access on return from settings: 1 only on API 30 or later with
            // access granted, otherwise 0.
            storagePermissionState = Build.VERSION.SDK_INT < 30 || !Environment.isExternalStorageManager() ? 0: 1;
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    /**
     * Time of the last back press that showed the exit toast; 0 means none yet.
     */
    public long lastBackPressTime = 0L;

    public boolean dataActive = false;
    public long lastDataTime = 0L;
    public StatusThread statusThread = null;
    public Timer refreshTimer = null;
    /**
     * Last timer tick at which the stream was ready and in state 1.
     */
    public long lastConnectedTime = 0L;
    public FrameHolder frameHolder = new FrameHolder();

    public static boolean checkPermission(MainActivity instance, String permission) {
        return instance.isPermissionGranted(permission);
    }

    /**
     * Routes the five buttons. Calibrate and start both open the control screen and differ only in
     * the check-screen flag; export-log only shows a toast saying logging is disabled.
     */
    @Override
    public void onClick(View view) {
        // 校准
        if (view == calibrateButton) {
            openControlScreen(true);
        } else if (view == exportLogButton) {
            MyApplication.showLogDisabled(this);
        } else if (view == helpButton) {
            // 帮助
            HexLogger.startScreen(this, HelpActivity.class, null);
        } else if (view == albumButton) {
            // 相册
            Intent intent = new Intent(this, FilesActivity.class);
            startActivity(intent);
        }
         else if (view == startButton) {
            // 开始
            openControlScreen(false);
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reapplies the stored locale before the superclass handles the change.
        LocaleUtils.applyLocale(this);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
       // The locale is applied before setContentView, so the inflated layout resolves its strings
       // under it.
       LocaleUtils.applyLocale(this);
        setContentView(R.layout.activity_main);
        videoView = findViewById(R.id.mainActVideoView);
        rootLayout = findViewById(R.id.ActMainView);
        // The screen sides come from MyApplication.onCreate, which has already run.
        screenLongSide = MyApplication.screenLongSide;
        screenShortSide = MyApplication.screenShortSide;
        rootLayout.setBackgroundColor(Color.WHITE);
        // Saved so that onActivityResult can detect a language change.
        language = LocaleUtils.getLocale(this).getLanguage();
        this.wifiView = findViewById(R.id.ActMainWiFiView);
        this.wifiButton = findViewById(R.id.ActMainWiFiBtn);
        this.wifiButtonList = findViewById(R.id.ActMainWiFiBtnsView);

        this.calibrateButton =  findViewById(R.id.act_main_calibrate);

        helpButton =  findViewById(R.id.mainHelp);
        albumButton =  findViewById(R.id.mainAlbum);
        startButton =  findViewById(R.id.act_main_start);
        exportLogButton =  findViewById(R.id.act_main_exlog);
        // Both calls use the views found above, so they fail on null if moved before those
        // lookups.
        setupWifiButton();
        layoutViews();
        this.calibrateButton.setOnClickListener(this);
        this.startButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        exportLogButton.setOnClickListener(this);
        // The export-log button is laid out but hidden.
        exportLogButton.setVisibility(View.GONE);
        sdkManager.addListener(this);
        if (copyEnabled ) {
            // Waits off the UI thread, checking every 20 ms, until write permission is granted,
            // running is cleared or the thread is interrupted. It then copies each named file into
            // the app's external files directory through FileUtils.copyFile.
            copyThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    setRunning(MainActivity.this, true);
                    while (isRunning(MainActivity.this)) {
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            break;
                        }
                        boolean pms = checkPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (pms) {
                            break;
                        }
                    }
                    String[] list = new String[]{
                            "JL_ACSFC_pk.bfu"
                    };
                    File file = getExternalFilesDir(null);
                    // getExternalFilesDir returns null when shared storage is unavailable; nothing
                    // is copied then.
                    if (file == null) {
                        return;
                    }
                    String[] fileDestinations = new String[list.length];
                    for (int i = 0; i < list.length; i++) {
                        fileDestinations[i] = file.getAbsolutePath() + "/" + list[i];
                    }
                    for (int i = 0; i < list.length; i++) {
                        FileUtils.copyFile(
                                MainActivity.this,
                                list[i], fileDestinations[i]);
                    }
                }
            });
            copyThread.start();
        }

        // Created here, before onResume writes statusThread.paused, which needs it to be non-null.
        startStatusThread();
        String picturesDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        // Above API 28 storage needs no runtime permission, so only location is requested; both
        // branches use request code 3.
        if (Build.VERSION.SDK_INT > 28) {
            requestPermissionList(locationPermissions, 3, true);
        } else {
            requestPermissionList(locationAndStoragePermissions, 3, true);
        }

        DroneController droneController=new DroneController();
        double lat = 155.5;
        double lng = 33.3;
        byte[] command = droneController.buildLocationCommand(lat, lng);
        HexLogger.logHex(lat+", "+lng, true, command, command.length);
    }

    @Override
    public  void onDestroy() {
        // Clearing running and interrupting the copy thread's sleep both end its wait loop.
        running = false;
        if (copyThread != null) {
            copyThread.interrupt();
            copyThread = null;
        }
        stopStatusThread();
        // Releases the native SDK started in MyApplication.onCreate.
        UAVSDK.getInstance().nativeDestroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Detaches the listeners, pauses the status thread and stops the timer while the screen is
        // hidden; onResume reverses each step.
        sdkManager.modeListener = null;
        sdkManager.stateListener = null;
        statusThread.paused = true;
        stopRefreshTimer();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The first granted permission sets the state for its request code and returns; denials
        // change nothing. Request code 3 from onCreate matches neither case, so those states are
        // refreshed in onResume instead.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                switch (requestCode) {
                    case REQUEST_CODE_STORAGE: // 存储权限
                        storagePermissionState = 1;
                        break;
                    case REQUEST_CODE_LOCATION:  // 位置权限
                        locationPermissionState = 1;
                        break;
                }
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        sdkManager.modeListener = this;
        sdkManager.stateListener = this;
        statusThread.paused = false;
        startRefreshTimer();
        // Passing false only re-reads the states and never prompts, so a permission granted in
        // settings is picked up on return.
        requestStoragePermission(false);
        requestLocationPermission(false);
    }

    @Override
    public void onStart() {
        LocaleUtils.applyLocale(this);
        super.onStart();
        // Playback restarts on every start because onStop stops it.
        playIntroVideo();
    }

    @Override
    public void onStop() {
        videoView.stopPlayback();
        super.onStop();
    }

    /**
     * Opens the control screen and passes isCheckScreen under a key the target activity must read
     * by the same name.
     */
    public final void openControlScreen(boolean isCheckScreen) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("eIsShowCheckViewKey", isCheckScreen);

        HexLogger.startScreen(this, NewControlActivity.class, bundle);

    }

    /**
     * Tapping the Wi-Fi button opens the system Wi-Fi settings. Its text starts empty, and the
     * status thread fills it once per second.
     */
    public final void setupWifiButton() {
        wifiButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        wifiButton.setText("");
    }

    /**
     * Two presses within 2 s exit. A press at 10000 ms shows the toast; one at 11500 ms (gap 1500)
     * exits. One at 12500 ms (gap 2500) would only show the toast again and restart the window.
     */
    public final void handleBackPress() {
        if (System.currentTimeMillis() - lastBackPressTime > 2000L ) {
            this.lastBackPressTime = System.currentTimeMillis();
            HexLogger.showToast(this, getString(R.string.ShowMsg_DClickExit));
            return;
        }
        HexLogger.exitApp();
        finish();
    }

    public final void layoutWifiPanel(boolean wifiListVisible) {
        Math.max(MyApplication.screenLongSide, MyApplication.screenShortSide);
        Math.min(MyApplication.screenLongSide, MyApplication.screenShortSide);

        // the expanded list layout is not supported
        if (wifiListVisible) {
            throw null;
        }

        // With unitSize 108, padding 86.4 and panelSize 129.6: height is 108 and the inset wV is
        // 5.4. The panel goes at (86.4, 97.2), centred in a band panelSize high that starts at
        // padding, and is 540x108. The button goes at (5.4, 5.4) and is 529.2x97.2.
        float y1 = 0 * unitSize;
        float height = 1 * unitSize + y1;
        float wV = 0.05f * unitSize;
        float wV2 = 2.0f * wV;

        float x1 = padding;
        y1 = padding + (panelSize - unitSize) / 2.0f;
        LayoutUtils.placeView(x1, y1, wifiViewWidth, height, wifiView);

        x1 = wV;
        y1 = x1;
        LayoutUtils.placeView(x1, y1, wifiViewWidth - wV2, height - wV2, wifiButton);

        // The list gets zero height and is hidden below.
        x1 = 0.0f;
        y1 = unitSize;
        LayoutUtils.placeView(x1, y1, wifiViewWidth, 0 * unitSize, wifiButtonList);

        // Text is unitSize / 2.5, which is 43.2 px at unitSize 108.
        wifiButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.unitSize / 2.5f);

        HexLogger.setRoundBackground(0, 2, 1358954495, this.unitSize / 2.0f, wifiButton);

        HexLogger.setRoundBackground(overlayColor, 2, 1358954495, this.unitSize / 2.0f, wifiView);

        wifiButtonList.setVisibility(wifiListVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Plays the raw intro clip from the app package. Looping is set in onPrepared because the
     * MediaPlayer is only handed over once prepared.
     */
    public final void playIntroVideo() {
        String videoUrl = "android.resource://" + getPackageName() + "/" + R.raw.intro;
        videoView.setVideoURI(Uri.parse(videoUrl));

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setLooping(true);
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                return false;
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
            }
        });

        videoView.start();
    }


    /**
     * Polls every 10 ms and, when not paused, refreshes the Wi-Fi button text at most once per
     * 1000 ms on the UI thread. running and paused are plain fields written from the UI thread.
     */
    public class StatusThread extends Thread {
        public boolean running = true;
        public boolean paused = false;
        public long lastRefreshTime = 0;
        public long lastSampleTime = 0;

        @Override
        public void run() {
            while (running) {
                long now;
                try {
                    // An interrupt from stopStatusThread breaks this sleep and ends the thread.
                    sleep(10);
                } catch (Exception ignored) {
                    return;
                }
                now = System.currentTimeMillis();
                if (!paused) {
                    // Example: with the last refresh at 5000 ms, ticks up to 6000 ms are skipped,
                    // and the first tick after 6000 ms posts an update.
                    if (now - lastRefreshTime > 1000) {
                        lastRefreshTime = now;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String statusText = HexLogger.getStatusText(MainActivity.this);
                                getWifiButton(MainActivity.this).setText(statusText);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Marks a permission as asked once; getPermissionFlag reads it back.
     */
    private void savePermissionFlag(String permission, int flag) {
        PrefsHelper.putValue(this, "XXH-" + permission,  flag);
    }

    public static TextView getWifiButton(MainActivity instance) {
        return instance.wifiButton;
    }

    /**
     * Stops any running thread first, so only one exists; the null check then always passes.
     */
    private void startStatusThread() {
        stopStatusThread();
        if (statusThread == null) {
            statusThread = new StatusThread();
            statusThread.start();
        }
    }

    private void stopStatusThread() {
        if (statusThread != null) {
            statusThread.running = false;
            statusThread.interrupt();
            statusThread = null;
        }
    }

    /**
     * Runs every 55 ms starting now. While dataActive is true, it turns false once more than 1100
     * ms pass since lastDataTime. While it is false, lastDataTime follows the clock, so the 1100
     * ms count starts when dataActive last became true. lastConnectedTime records the latest tick
     * with the stream ready and in state 1.
     */
    public final void startRefreshTimer() {
        this.refreshTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();

                if (dataActive) {
                    if (now - lastDataTime > 1100) {
                        dataActive = false;
                    }
                } else {
                    lastDataTime = now;
                }

                if (getSdkManager().isStreamReady() && getSdkManager().getStreamState()==1 ) {
                    lastConnectedTime = now;
                }
            }
        };
        this.refreshTimer.schedule(task,0L,55);
    }

    /**
     * A cancelled Timer cannot be reused, so startRefreshTimer builds a new one on each resume.
     */
    public final void stopRefreshTimer() {
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
        }
    }
}
