/*
 * Turns device notifications into app state: handleCommand switches on each NotifyInfo topic and
 * writes the values into a lazily created DeviceSettingInfo, into SharedPreferences caches, or
 * into broadcast Intents for the UI. APP_ACCESS starts a session: it syncs the date, fetches and
 * parses the device description file into a DeviceDesc, stops any SDP server and sends the phone's
 * language code. The two open-stream topics start one shared SDP server, and KEEP_ALIVE_INTERVAL
 * and CTP_KEEP_ALIVE drive a single heartbeat task. handleErrorCommand covers failed replies, and
 * stopCommandHandler shuts down both the server and the heartbeat.
 */
package com.jieli.stream.dv.running2.device.cmd;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.stream.dv.running2.bean.DeviceDesc;
import com.jieli.stream.dv.running2.bean.DeviceSettingInfo;
import com.jieli.stream.dv.running2.bean.FileInfo;
import com.jieli.stream.dv.running2.task.DeviceDescription;
import com.jieli.stream.dv.running2.task.DeviceMediaListTask;
import com.jieli.stream.dv.running2.task.HeartbeatTask;
import com.jieli.stream.dv.running2.task.SDPServer;
import com.jieli.stream.dv.running2.util.ClientManager;
import com.jieli.stream.dv.running2.util.Dbug;
import com.jieli.stream.dv.running2.util.LangUtil;
import com.jieli.stream.dv.running2.util.LiveStreamManager;
import com.jieli.stream.dv.running2.util.PlaybackManager;
import com.jieli.stream.dv.running2.util.PreferencesHelper;
import com.jieli.stream.dv.running2.util.TimeFormat;
import com.jieli.stream.dv.running2.util.WifiHelper;
import com.jieli.stream.dv.running2.util.json.JSonManager;
import com.jieli.stream.dv.running2.util.json.listener.OnCompletedListener;
import com.aldeza.fldpublicpro.MyApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CommandHandler {
    /**
     * Instance methods log under this tag. TAG below is the static copy, used by the static
     * helpers parseDeviceDescTxt and readTxtFile.
     */
    private String tag = CommandHandler.class.getSimpleName();
    private static final String TAG = "CommandHandler";

    /**
     * Device identifier, set only from the UUID topic. It stays null until that topic arrives, and
     * getRearCameraKey returns null until then.
     */
    private String UUID;

    private Context mContext;

    /**
     * Created and started by startHeartBeatTask and cleared by stopHeartBeatTask. CTP_KEEP_ALIVE
     * touches it only while it is non-null.
     */
    private HeartbeatTask mHeartbeatTask = null;

    /**
     * At most one SDP server is kept. It is started by the open-stream topics and stopped on
     * APP_ACCESS and in stopCommandHandler.
     */
    private SDPServer mSdpServer;
    /**
     * Replaced only through setDeviceDesc with a non-null value. getDeviceDesc fills it with an
     * empty DeviceDesc on first access.
     */
    private DeviceDesc deviceDesc;
    /**
     * Built lazily by getDeviceSettingInfo. releaseAppResource sets it back to null, so the next
     * access starts from a default object.
     */
    private DeviceSettingInfo deviceSettingInfo;
    /**
     * While true, APP_ACCESS skips fetching the device description file.
     */
    private boolean isUpgrading;
    /**
     * Updated from SD_STATUS before the card-status broadcast is sent.
     */
    private boolean sdcardExist;

    /**
     * The context is used to send every broadcast, read shared preferences and construct the
     * heartbeat task.
     */
    public CommandHandler(Context context) {
        mContext = context;
    }

    /**
     * Caches the stream parameters w, h, format, fps and rate into the preference file named by
     * cacheName and into DeviceSettingInfo. A VIDEO_PARAM topic goes to the front setters; any
     * other topic (here PULL_VIDEO_PARAM) goes to the rear setters. Each parameter group is
     * written only when its value is non-empty and digits only, so a missing key keeps the
     * previous setting.
     */
    private void cachePlaybackVideoParam(NotifyInfo data, String cacheName) {
        if (data.getParams() == null) {
            Dbug.e(tag, "cachePlaybackVideoParam is null");
            return;
        }
        // The defaults below are written only if a digits-only value fails to parse. For example,
        // fps "99999999999" passes isDigitsOnly but overflows int, so frameRate stays 30 and 30 is
        // stored.
        int width, height;
        int format = 1;
        int frameRate = 30;
        int sampleRate = 8000;
        String widthValue = data.getParams().get("w");
        String heightVlaue = data.getParams().get("h");
        String formatValue = data.getParams().get("format");
        String frameValue = data.getParams().get("fps");
        String sampleValue = data.getParams().get("rate");
        // Width and height are handled as a pair: both must be digits or neither is stored. These
        // two parseInt calls sit outside any try, so a digit string beyond int range throws
        // NumberFormatException out of this method.
        if (!TextUtils.isEmpty(widthValue) && TextUtils.isDigitsOnly(widthValue) && !TextUtils.isEmpty(heightVlaue) && TextUtils.isDigitsOnly(heightVlaue)) {
            width = Integer.parseInt(widthValue);
            height = Integer.parseInt(heightVlaue);
            PreferencesHelper.putIntValue(cacheName, "playback_v_width", width);
            PreferencesHelper.putIntValue(cacheName, "playback_a_height", height);
            // One resolution index is written to both the record level and the live level of the
            // chosen camera. For example, 1920x1080 gives 2.
            int index = adjustRtsResolution(width, height);
            if ("VIDEO_PARAM".equals(data.getTopic())) {
                getDeviceSettingInfo().setFrontRecordLevel(index);
                getDeviceSettingInfo().setFrontLevel(index);
            } else {
                getDeviceSettingInfo().setRearRecordLevel(index);
                getDeviceSettingInfo().setRearLevel(index);
            }
        }
        // isDigitsOnly rejects signs, so a negative value such as "-1" is ignored here and the old
        // format is kept.
        if (!TextUtils.isEmpty(formatValue) && TextUtils.isDigitsOnly(formatValue)) {
            try {
                format = Integer.parseInt(formatValue);
            } catch (NumberFormatException e) {
                e.getLocalizedMessage();
            }
            // Both branches use the same preference key; the separate preference files named by
            // cacheName keep the front and rear values apart.
            if ("VIDEO_PARAM".equals(data.getTopic())) {
                getDeviceSettingInfo().setFrontFormat(format);
                PreferencesHelper.putIntValue(cacheName, "playback_v_format", format);
            } else {
                getDeviceSettingInfo().setRearFormat(format);
                PreferencesHelper.putIntValue(cacheName, "playback_v_format", format);
            }
        }

        // Same pattern as format: a digits-only fps goes to the front or rear rate depending on
        // the topic.
        if (!TextUtils.isEmpty(frameValue) && TextUtils.isDigitsOnly(frameValue)) {
            try {
                frameRate = Integer.parseInt(frameValue);
            } catch (NumberFormatException e) {
                e.getLocalizedMessage();
            }
            if ("VIDEO_PARAM".equals(data.getTopic())) {
                getDeviceSettingInfo().setFrontRate(frameRate);
                PreferencesHelper.putIntValue(cacheName, "playback_v_fps", frameRate);
            } else {
                getDeviceSettingInfo().setRearRate(frameRate);
                PreferencesHelper.putIntValue(cacheName, "playback_v_fps", frameRate);
            }
        }
        // The audio sample rate follows the same front/rear split, with 8000 as the fallback when
        // parsing fails.
        if (!TextUtils.isEmpty(sampleValue) && TextUtils.isDigitsOnly(sampleValue)) {
            try {
                sampleRate = Integer.parseInt(sampleValue);
            } catch (NumberFormatException e) {
                e.getLocalizedMessage();
            }
            if ("VIDEO_PARAM".equals(data.getTopic())) {
                getDeviceSettingInfo().setFrontSampleRate(sampleRate);
                PreferencesHelper.putIntValue(cacheName, "playback_a_sample", sampleRate);
            } else {
                getDeviceSettingInfo().setRearSampleRate(sampleRate);
                PreferencesHelper.putIntValue(cacheName, "playback_a_sample", sampleRate);
            }
        }
    }

    /**
     * Maps exact width/height pairs to a resolution index: 1920x1080 gives 2, 640x480 gives 0, and
     * every other pair gives 1. For example, 1280x720 gives 1, and a rotated 1080x1920 also gives
     * 1 because the test is not symmetric.
     */
    public static int adjustRtsResolution(int w, int h) {
        if (w == 1920 && h == 1080) { //分辨率1080P
            return 2;
        } else if (w == 640 && h == 480) { //分辨率普清
            return 0;
        } else {
            return 1;
        }
    }
    /**
     * Starts a DeviceDescription task and handles its result in a callback. On success it reads
     * the downloaded file, parses it, and keeps the DeviceDesc only when firmware version and
     * product type are both non-empty. Every failure path only logs, so any earlier description
     * stays in place.
     */
    private void handleDeviceDescriptionJSon() {
        DeviceDescription deviceDescription = new DeviceDescription();
        deviceDescription.start();
        deviceDescription.setOnResultCallback(new DeviceDescription.OnResultCallback() {
            @Override
            public void onFailure(String reason) {
                Dbug.e(tag, "handleDeviceDescription: fail to get desc txt");
            }

            @Override
            public void onResponse(String filePath) {
                // readTxtFile returns an empty string for a missing or unreadable file, so this
                // single empty check covers those cases.
                String descTxt = readTxtFile(filePath);
                Dbug.i(tag, "descTxt =" + descTxt);
                if (TextUtils.isEmpty(descTxt)) {
                    Dbug.e(tag, "Device descTxt is empty!");
                    return;
                }
                DeviceDesc tempDesc = parseDeviceDescTxt(descTxt);
                // parseDeviceDescTxt returns a non-null object for any non-empty text, even when
                // the JSON is invalid. The firmware-version check is what rejects a failed parse.
                if (tempDesc == null || TextUtils.isEmpty(tempDesc.getFirmware_version())) {
                    Dbug.e(tag, "DeviceDesc is null or Firmware_version is empty !");
                    return;
                }
                if (TextUtils.isEmpty(tempDesc.getProduct_type())) {
                    Dbug.e(tag, "Product type is empty!");
                    return;
                }
                setDeviceDesc(tempDesc);
            }
        });
    }

    /**
     * Builds a DeviceDesc from description JSON and returns null only for null or empty text.
     * Every key is optional, and empty string values are skipped so the DeviceDesc defaults
     * remain. A JSONException stops parsing at that key, but fields filled earlier are kept and
     * the object is still returned.
     */
    public static DeviceDesc parseDeviceDescTxt(String deviceDescTxt) {
        Dbug.e(TAG, "deviceDescTxt=\n" + deviceDescTxt);
        if (!TextUtils.isEmpty(deviceDescTxt)) {
            DeviceDesc deviceDesc = new DeviceDesc();
            try {
                JSONObject jsonObject = new JSONObject(deviceDescTxt);
                if (jsonObject.has("uuid")) {
                    String uuid = jsonObject.getString("uuid");
                    if (!TextUtils.isEmpty(uuid)) {
                        deviceDesc.setUuid(uuid);
                    }
                }
                if (jsonObject.has("product_type")) {
                    String product_type = jsonObject.getString("product_type");
                    if (!TextUtils.isEmpty(product_type)) {
                        deviceDesc.setProduct_type(product_type);
                    }
                }
                if (jsonObject.has("match_app_type")) {
                    String match_app_type = jsonObject.getString("match_app_type");
                    if (!TextUtils.isEmpty(match_app_type)) {
                        deviceDesc.setMatch_app_type(match_app_type);
                    }
                }
                if (jsonObject.has("firmware_version")) {
                    String firmware_version = jsonObject.getString("firmware_version");
                    if (!TextUtils.isEmpty(firmware_version)) {
                        deviceDesc.setFirmware_version(firmware_version);
                    }
                }
                if (jsonObject.has("device_type")) {
                    String device_type = jsonObject.getString("device_type");
                    if (!TextUtils.isEmpty(device_type)) {
                        deviceDesc.setDevice_type(device_type);
                    }
                }
                // Only the exact string "1" means supported; any other value, such as "true" or
                // "0", sets false.
                if (jsonObject.has("support_bumping")) {
                    if ("1".equals(jsonObject.getString("support_bumping"))) {
                        deviceDesc.setSupport_bumping(true);
                    } else {
                        deviceDesc.setSupport_bumping(false);
                    }
                }
                // "0" selects video type 0 and every other value selects 1.
                if (jsonObject.has("rts_type")) {
                    if ("0".equals(jsonObject.getString("rts_type"))) {
                        deviceDesc.setVideoType(0);
                    } else {
                        deviceDesc.setVideoType(1);
                    }
                }
                // Only "0" and "1" are accepted. Any other net_type value leaves the net mode at
                // its default.
                if (jsonObject.has("net_type")) {
                    String value = jsonObject.getString("net_type");
                    if ("0".equals(value)) {
                        deviceDesc.setNetMode(0);
                    } else if ("1".equals(value)) {
                        deviceDesc.setNetMode(1);
                    }
                }
                if (jsonObject.has("support_projection")) {
                    if ("1".equals(jsonObject.getString("support_projection"))) {
                        deviceDesc.setSupport_projection(true);
                    } else {
                        deviceDesc.setSupport_projection(false);
                    }
                }
                // getString returns an array value's JSON text, which is parsed again here. The
                // result array has the full JSON length, and empty entries leave null at their
                // index: ["720P","","1080P"] becomes {"720P", null, "1080P"}.
                if (jsonObject.has("forward_support")) {
                    String forward_support = jsonObject.getString("forward_support");
                    if (!TextUtils.isEmpty(forward_support)) {
                        JSONArray jsonArray = new JSONArray(forward_support);
                        String[] forwardSupport = new String[jsonArray.length()];
                        for (int j = 0; j < jsonArray.length(); j++) {
                            String value = jsonArray.getString(j);
                            if (!TextUtils.isEmpty(value)) {
                                forwardSupport[j] = value;
                            }
                        }
                        deviceDesc.setFront_support(forwardSupport);
                    }
                }
                // The rear stream sizes use the same parsing as the front list, including null
                // slots for empty entries.
                if (jsonObject.has("behind_support")) {
                    String behind_support = jsonObject.getString("behind_support");
                    if (!TextUtils.isEmpty(behind_support)) {
                        JSONArray jsonArray = new JSONArray(behind_support);
                        String[] behindSupport = new String[jsonArray.length()];
                        for (int j = 0; j < jsonArray.length(); j++) {
                            String value = jsonArray.getString(j);
                            if (!TextUtils.isEmpty(value)) {
                                behindSupport[j] = value;
                            }
                        }
                        deviceDesc.setRear_support(behindSupport);
                    }
                }
                // The RTSP front list is parsed the same way into its own setter.
                if (jsonObject.has("rtsp_forward_support")) {
                    String rtsp_forward_support = jsonObject.getString("rtsp_forward_support");
                    if (!TextUtils.isEmpty(rtsp_forward_support)) {
                        JSONArray jsonArray = new JSONArray(rtsp_forward_support);
                        String[] rtspForwardSupport = new String[jsonArray.length()];
                        for (int j = 0; j < jsonArray.length(); j++) {
                            String value = jsonArray.getString(j);
                            if (!TextUtils.isEmpty(value)) {
                                rtspForwardSupport[j] = value;
                            }
                        }
                        deviceDesc.setRtspFrontSupport(rtspForwardSupport);
                    }
                }
                // The RTSP rear list is parsed the same way.
                if (jsonObject.has("rtsp_behind_support")) {
                    String rtsp_behind_support = jsonObject.getString("rtsp_behind_support");
                    if (!TextUtils.isEmpty(rtsp_behind_support)) {
                        JSONArray jsonArray = new JSONArray(rtsp_behind_support);
                        String[] rtspBehindSupport = new String[jsonArray.length()];
                        for (int j = 0; j < jsonArray.length(); j++) {
                            String value = jsonArray.getString(j);
                            if (!TextUtils.isEmpty(value)) {
                                rtspBehindSupport[j] = value;
                            }
                        }
                        deviceDesc.setRtspRearSupport(rtspBehindSupport);
                    }
                }
                // The front record list is parsed the same way.
                if (jsonObject.has("forward_record_support")) {
                    String forward_record_support = jsonObject.getString("forward_record_support");
                    if (!TextUtils.isEmpty(forward_record_support)) {
                        JSONArray jsonArray = new JSONArray(forward_record_support);
                        String[] forwardRecordSupport = new String[jsonArray.length()];
                        for (int j = 0; j < jsonArray.length(); j++) {
                            String value = jsonArray.getString(j);
                            if (!TextUtils.isEmpty(value)) {
                                forwardRecordSupport[j] = value;
                            }
                        }
                        deviceDesc.setRecordFrontSupport(forwardRecordSupport);
                    }
                }
                // The rear record list is parsed the same way.
                if (jsonObject.has("behind_record_support")) {
                    String behind_record_support = jsonObject.getString("behind_record_support");
                    if (!TextUtils.isEmpty(behind_record_support)) {
                        JSONArray jsonArray = new JSONArray(behind_record_support);
                        String[] behindRecordSupport = new String[jsonArray.length()];
                        for (int j = 0; j < jsonArray.length(); j++) {
                            String value = jsonArray.getString(j);
                            if (!TextUtils.isEmpty(value)) {
                                behindRecordSupport[j] = value;
                            }
                        }
                        deviceDesc.setRecordRearSupport(behindRecordSupport);
                    }
                }
                // app_list is a nested object. Its match_android_ver array is stored with empty
                // entries dropped and the rest sorted in descending order. The list is set only
                // when at least one entry remains; otherwise app_list stays unset.
                if (jsonObject.has("app_list")) {
                    String app_list = jsonObject.getString("app_list");
                    if (!TextUtils.isEmpty(app_list)) {
                        JSONObject temp = new JSONObject(app_list);
                        if (temp.has("match_android_ver")) {
                            String match_android_ver = temp.getString("match_android_ver");
                            if (!TextUtils.isEmpty(match_android_ver)) {
                                JSONArray jsonArray = new JSONArray(match_android_ver);
                                List<String> appList = new ArrayList<>();
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    String value = jsonArray.getString(j);
                                    if (!TextUtils.isEmpty(value)) {
                                        appList.add(value);
                                    }
                                }
                                if (appList.size() > 0) {
                                    // Returns the reverse of String.compareTo, so the order is
                                    // descending and lexicographic, not numeric. For example,
                                    // ["1.10","2.0","1.2"] sorts to "2.0", "1.2", "1.10", because
                                    // '2' is greater than '1' at the third character.
                                    Collections.sort(appList, new Comparator<String>() {
                                        @Override
                                        public int compare(String o1, String o2) {
                                            if (o1.compareTo(o2) > 0) {
                                                return -1;
                                            } else if (o1.compareTo(o2) < 0) {
                                                return 1;
                                            }
                                            return 0;
                                        }
                                    });
                                    DeviceDesc.AppListBean appListBean = new DeviceDesc.AppListBean();
                                    appListBean.setMatch_android_ver(appList);
                                    deviceDesc.setApp_list(appListBean);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.getLocalizedMessage();
            }
            return deviceDesc;
        }
        return null;
    }

    /**
     * Reads a file as UTF-8 line by line and appends "\n" after each line, so a file "a\r\nb"
     * returns "a\nb\n". A null or empty path, or a path that is not a regular file, returns "". An
     * exception in the middle of reading returns whatever was read up to that point.
     */
    public static String readTxtFile(String filePath) {
        String content = "";
        if (filePath == null || filePath.isEmpty())
            return content;
        InputStreamReader read = null;
        try {
            File file = new File(filePath);
            if (file.isFile() && file.exists()) {
                read = new InputStreamReader(new FileInputStream(file), "UTF-8");
                BufferedReader bufferedReader = new BufferedReader(read);
                String lineTxt = null;
                while ((lineTxt = bufferedReader.readLine()) != null) {
                    content += lineTxt + "\n";
                }
                read.close();
            } else {
                Dbug.e(TAG, "Cannot find the specified file");
            }
        } catch (Exception e) {
            Dbug.e(TAG, " err : " + e.getMessage());
            e.getLocalizedMessage();
        } finally {
            // The finally block closes the reader even when reading threw before the close in the
            // try block.
            if (read != null) {
                try {
                    read.close();
                } catch (IOException e) {
                    Dbug.e(TAG, " IOException : " + e.getMessage());
                    e.getLocalizedMessage();
                }
            }
        }
        return content;
    }

    /**
     * Sends the phone's language code to the device. A status other than 1 is only logged, and
     * nothing is retried.
     */
    private void sendLanguageCodeToDevice() {
        //获取设备的语言编号
        String code = LangUtil.getDeviceLanguageCode();
        ClientManager.getClient().tryToSetLanguage(code, new SendResponse() {
            @Override
            public void onResponse(Integer status) {
                if (status != 1) {
                    Dbug.e(tag, "try To SetLanguage failed");
                }
            }
        });
    }

    /**
     * Creates and starts the heartbeat task only once, then sets its period to one sixth of the
     * timeout with a count of 6. For example, a timeout of 30 gives period 5 and count 6. Integer
     * division makes any timeout below 6 give period 0.
     */
    private void startHeartBeatTask(int timeout) {
        if (mHeartbeatTask == null) {
            mHeartbeatTask = new HeartbeatTask(mContext);
            mHeartbeatTask.start();
        }
        Dbug.i(tag, "Timeout interval:" + timeout);
        mHeartbeatTask.setPeriodAndTimeout(timeout / 6, 6);
    }

    /**
     * Stores each live-stream parameter (w, h, rate, fps, format) into the cachePlayback
     * preference file when it is non-empty digits. It then starts an SDP server if none exists.
     * Format defaults to -1 when absent.
     */
    private void startSdpServer(NotifyInfo data, String cachePlayback) {
        if (data.getParams() == null) {
            Dbug.e(tag, "cachePlaybackVideoParam is null");
            return;
        }
        int format = -1;
        int frameRate = 30;
        int sampleRate = 8000;
        String formatValue = data.getParams().get("format");
        String frameValue = data.getParams().get("fps");
        String sampleValue = data.getParams().get("rate");
        String widthValue = data.getParams().get("w");
        String heightVlaue = data.getParams().get("h");
        // Width and height are checked separately here, unlike cachePlaybackVideoParam, so one can
        // be stored without the other.
        if (!TextUtils.isEmpty(widthValue) && TextUtils.isDigitsOnly(widthValue)) {
            int width = Integer.parseInt(widthValue);
            PreferencesHelper.putIntValue(cachePlayback, "live_v_width", width);
        }
        if (!TextUtils.isEmpty(heightVlaue) && TextUtils.isDigitsOnly(heightVlaue)) {
            int height = Integer.parseInt(heightVlaue);
            PreferencesHelper.putIntValue(cachePlayback, "live_v_height", height);
        }
        if (!TextUtils.isEmpty(sampleValue) && TextUtils.isDigitsOnly(sampleValue)) {
            sampleRate = Integer.parseInt(sampleValue);
            PreferencesHelper.putIntValue(cachePlayback, "live_a_sample", sampleRate);
        }
        if (!TextUtils.isEmpty(frameValue) && TextUtils.isDigitsOnly(frameValue)) {
            frameRate = Integer.parseInt(frameValue);
            PreferencesHelper.putIntValue(cachePlayback, "live_v_fps", frameRate);
        }
        if (!TextUtils.isEmpty(formatValue) && TextUtils.isDigitsOnly(formatValue)) {
            format = Integer.parseInt(formatValue);
            PreferencesHelper.putIntValue(cachePlayback, "live_v_format", format);
        }
        // An existing server is kept as is. A second open-stream topic while it runs updates the
        // preferences but not the server's format or rates.
        if (mSdpServer == null) {
            mSdpServer = new SDPServer(6789, format);
            mSdpServer.setFrameRate(frameRate);
            mSdpServer.setSampleRate(sampleRate);
            Dbug.i(tag, "format " + format + ", frameRate=" + frameRate + ", sampleRate=" + sampleRate);
            mSdpServer.setRtpVideoPort(6666);
            mSdpServer.setRtpAudioPort(1234);
            mSdpServer.start();
        }
    }

    /**
     * Stops the server and clears the reference, so the next startSdpServer builds a new one with
     * fresh parameters.
     */
    private void stopSdpServer() {
        if (mSdpServer != null) {
            mSdpServer.stopRunning();
            mSdpServer = null;
        }
    }

    /**
     * Hands the media-list JSON to JSonManager and broadcasts its Boolean result once parsing
     * completes.
     */
    private void tryToParseJSon(String jSonStr) {
        JSonManager.getInstance().parseJSonData(jSonStr, new OnCompletedListener<Boolean>() {
            @Override
            public void onCompleted(Boolean aBoolean) {
                Intent intent = new Intent("com.jieli.dv.running2_device_file_json_updated");
                intent.putExtra("device_file_json_updated", aBoolean);
                mContext.sendBroadcast(intent);
            }
        });
    }

    /**
     * Camera type 1 (rear) maps to "RMedia"; any other type maps to "FMedia".
     */
    public String getCameraDir() {
        return getDeviceSettingInfo().getCameraType() == 1 ? "RMedia" : "FMedia";
    }


    /**
     * Never returns null: an empty DeviceDesc is created on first access if none has been set.
     */
    public DeviceDesc getDeviceDesc() {
        if (deviceDesc == null) {
            deviceDesc = new DeviceDesc();
        }
        return deviceDesc;
    }

    /**
     * Never returns null. After releaseAppResource, a fresh default object is created here.
     */
    public DeviceSettingInfo getDeviceSettingInfo() {
        if (deviceSettingInfo == null) {
            deviceSettingInfo = new DeviceSettingInfo();
        }
        return deviceSettingInfo;
    }

    /**
     * Builds a key that is unique per device. For example, UUID "abc" gives
     * "abc_rear_camera_last_state". It returns null while the UUID is unknown.
     */
    public String getRearCameraKey() {
        String UUID = getUUID();
        if (!TextUtils.isEmpty(UUID)) {
            return UUID + "_rear_camera_last_state";
        }
        return null;
    }

    public String getUUID() {
        return UUID;
    }

    /**
     * Dispatches one device notification by topic and ignores unknown topics. For boolean
     * settings, "1" means true and anything else, including a missing key, means false. Integer
     * settings change only when the value is non-empty digits, so bad or missing values keep the
     * previous setting.
     */
    public void handleCommand(NotifyInfo data) {
        String topic = data.getTopic();
        if (TextUtils.isEmpty(topic)) {
            Dbug.e(tag, "Cmd topic is invalid");
            return;
        }
        switch (topic) {
            // PHOTO_CTRL falls through into VIDEO_FINISH. A status of "1" sets record state 1, any
            // other non-empty status sets 2, and an empty status leaves it unchanged.
            case "PHOTO_CTRL":
            case "VIDEO_FINISH": //录像结束
                String status = data.getParams().get("status");
                if (!TextUtils.isEmpty(status)) {
                    if ("1".equals(status)) {
                        getDeviceSettingInfo().setRecordState(1);
                    } else {
                        getDeviceSettingInfo().setRecordState(2);
                    }
                }
                String desc = data.getParams().get("desc");
                if (!TextUtils.isEmpty(desc)) {
                    // The Java literal "\\\\" is the regex \\, which matches one backslash. Every
                    // backslash is removed, so {\"a\":1} becomes {"a":1} before it is parsed.
                    desc = desc.replaceAll("\\\\", "");
                    Dbug.w(tag, "-VIDEO_FINISH- desc = " + desc);
                    FileInfo fileInfo = JSonManager.parseFileInfo(desc);
                    if (fileInfo != null) {
                        // When JSonManager holds no list, a new local list is used instead.
                        List<FileInfo> list = JSonManager.getInstance().getInfoList();
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        // File camera "1" counts as rear (1) and anything else as front (0). The
                        // file is added only when this matches the camera currently selected.
                        int cameraType = "1".equals(fileInfo.getCameraType()) ? 1 : 0;
                        if (cameraType == getDeviceSettingInfo().getCameraType()) {
                            // Inserting at index 0 keeps the newest file first. The updated list
                            // is then converted back to JSON, and the new FileInfo is broadcast
                            // with the topic.
                            list.add(0, fileInfo);
                            JSonManager.convertJson(list);
                            Intent intent = new Intent("com.jieli.dv.running2_device_file_updated");
                            intent.putExtra("command_topic", topic);
                            intent.putExtra("device_file_updated", fileInfo);
                            mContext.sendBroadcast(intent);
                        } else {
                            Dbug.e(tag, "Not cameraType");
                        }
                    }
                } else {
                    Dbug.e(tag, "CMD:VIDEO_FINISH:desc is null");
                }

                break;
            case "SD_STATUS":
                // Only "1" means the card is online. sdcardExist is updated before the broadcast,
                // so receivers that call isSdcardExist see the new value.
                Dbug.i(tag, "TF Card state:" + data.getParams().get("online"));
                Intent intent = new Intent("com.jieli.dv.running2_tf_status");
                if ("1".equals(data.getParams().get("online"))) {
                    setSdcardExist(true);
                    intent.putExtra("tf_status", true);
                } else {
                    setSdcardExist(false);
                    intent.putExtra("tf_status", false);
                }
                mContext.sendBroadcast(intent);
                break;
            // Requests the listed media files for the given path and passes a non-empty result to
            // tryToParseJSon. A type of "0" means the device has no files, and nothing is
            // requested.
            case "BEHIND_MEDIA_FILES_LIST":
            case "FORWARD_MEDIA_FILES_LIST":
                if (data.getParams() == null) {
                    Dbug.e(tag, topic + ": params is null");
                    break;
                }
                if ("0".equals(data.getParams().get("type"))) {
                    Dbug.e(tag, "Not found any device's files");
                    break;
                }
                String subPath = data.getParams().get("path");
                Dbug.i(tag, "Device list info:" + data);
                DeviceMediaListTask.getInstance()
                        .requestMediaFiles(subPath,
                                new DeviceMediaListTask.OnResultCallback() {
                                    @Override
                                    public void onFailure(String reason) {
                                        Dbug.e(tag, "Fail: " + reason);
                                    }

                                    @Override
                                    public void onSuccess(String fileJSon) {
                                        if (!TextUtils.isEmpty(fileJSon)) {
                                            tryToParseJSon(fileJSon);
                                        } else {
                                            Dbug.e(tag, "mediaList is empty!!");
                                        }
                                    }
                                });
                break;
            // Session start after the device accepts the app: sync the clock, broadcast that
            // access was allowed, fetch the description unless an upgrade is running, stop any old
            // SDP server, then send the language code.
            case "APP_ACCESS":
                //设备允许app接入后，直接把app的日期发给设备同步
                String date = TimeFormat.formatYMD_HMS(Calendar.getInstance().getTime());
                ClientManager.getClient().tryToSyncDevDate(date, new SendResponse() {
                    @Override
                    public void onResponse(Integer status) {
                        if (status != 1) {
                            Dbug.e(tag, "Send failed");
                        }
                    }
                });
                Intent AccessIntent = new Intent("com.jieli.dv.running2_dev_access");
                AccessIntent.putExtra("allow_access", true);
                mContext.sendBroadcast(AccessIntent);
                if (!isUpgrading()) {
                    handleDeviceDescriptionJSon();
                }
                stopSdpServer();
                sendLanguageCodeToDevice();
                break;
            // Only notifies receivers that the card is being formatted; no state here changes.
            case "FORMAT":
                Intent formatIntent = new Intent("com.jieli.dv.running2_format_sdcard");
                mContext.sendBroadcast(formatIntent);
                break;
            // Same status mapping as VIDEO_FINISH, with no file handling.
            case "VIDEO_CTRL":
                status = data.getParams().get("status");
                if (!TextUtils.isEmpty(status)) {
                    if ("1".equals(status)) {
                        getDeviceSettingInfo().setRecordState(1);
                    } else {
                        getDeviceSettingInfo().setRecordState(2);
                    }
                }
                break;
            case "VIDEO_DATE":
                // Video date stamp: "1" turns it on.
                getDeviceSettingInfo().setVideoDate("1".equals(data.getParams().get("dat")));
                break;
            case "VIDEO_LOOP":
                // The loop-recording value comes from the "cyc" key.
                String aff = data.getParams().get("cyc");
                if (!TextUtils.isEmpty(aff) && TextUtils.isDigitsOnly(aff)) {
                    getDeviceSettingInfo().setVideoLoop(Integer.parseInt(aff));
                }
                break;
            case "BAT_STATUS":
                // Battery level is updated only from a digits-only "level" value.
                String temp = data.getParams().get("level");
                if (!TextUtils.isEmpty(temp) && TextUtils.isDigitsOnly(temp)) {
                    getDeviceSettingInfo().setBatStatus(Integer.parseInt(temp));
                }
                break;
            // Both capacities start at 0 and are set even when the keys are missing. One try block
            // covers both parses, so a bad left value also skips total: left "x" gives 0 and 0,
            // while left "10" with total "x" gives 10 and 0.
            case "TF_CAP":
                if (data.getParams() != null) {
                    String left = data.getParams().get("left"); //TF卡剩余容量
                    String total = data.getParams().get("total");//TF卡总容量
                    int left_storage = 0;
                    int total_storage = 0;
                    try {
                        if (left != null) {
                            left_storage = Integer.parseInt(left);
                        }
                        if (total != null) {
                            total_storage = Integer.parseInt(total);
                        }
                    } catch (Exception e) {
                        e.getLocalizedMessage();
                    }
                    getDeviceSettingInfo().setLeftStorage(left_storage);
                    getDeviceSettingInfo().setTotalStorage(total_storage);
                }

                break;
            case "VIDEO_MIC":
                getDeviceSettingInfo().setVideoMic("1".equals(data.getParams().get("mic")));
                break;
            // The real-time talk state is read from "status" and only when params are present.
            case "RT_TALK_CTL":
                if (data.getParams() != null) {
                    getDeviceSettingInfo().setRTVoice("1".equals(data.getParams().get("status")));
                }
                break;
            case "KEY_VOICE":
                getDeviceSettingInfo().setKeyVoice("1".equals(data.getParams().get("kvo")));
                break;
            case "BOARD_VOICE":
                getDeviceSettingInfo().setOpenBootSound("1".equals(data.getParams().get("bvo")));
                break;
            // The gravity sensor value is kept only when it is digits only.
            case "GRA_SEN":
                String gra = data.getParams().get("gra");
                if (!TextUtils.isEmpty(gra) && TextUtils.isDigitsOnly(gra)) {
                    getDeviceSettingInfo().setGravitySensor(Integer.parseInt(gra));
                }
                break;
            case "LIGHT_FRE":
                String fre = data.getParams().get("fre");
                if (!TextUtils.isEmpty(fre) && TextUtils.isDigitsOnly(fre)) {
                    getDeviceSettingInfo().setLightFrequece(Integer.parseInt(fre));
                }
                break;
            case "VIDEO_EXP":
                String exp = data.getParams().get("exp");
                if (!TextUtils.isEmpty(exp) && TextUtils.isDigitsOnly(exp)) {
                    getDeviceSettingInfo().setVideoExp(Integer.parseInt(exp));
                }
                break;
            case "VIDEO_WDR":
                getDeviceSettingInfo().setVideoWdr("1".equals(data.getParams().get("wdr")));
                break;
            case "VIDEO_INV":
                String gap = data.getParams().get("gap");
                if (!TextUtils.isEmpty(gap) && TextUtils.isDigitsOnly(gap)) {
                    getDeviceSettingInfo().setVideoInv(Integer.parseInt(gap));
                }
                break;
            // Parking monitor: "par" equal to "1" turns it on.
            case "VIDEO_PAR_CAR"://停车监控
                getDeviceSettingInfo().setVideoParCar("1".equals(data.getParams().get("par")));
                break;
            case "MOVE_CHECK":
                getDeviceSettingInfo().setMoveCheck("1".equals(data.getParams().get("mot")));
                break;
            case "AUTO_SHUTDOWN":
                // The auto-shutdown value comes from the "aff" key.
                String mi = data.getParams().get("aff");
                if (!TextUtils.isEmpty(mi) && TextUtils.isDigitsOnly(mi)) {
                    getDeviceSettingInfo().setAutoShutdown(Integer.parseInt(mi));
                }
                break;
            case "SCREEN_PRO":
                String pro = data.getParams().get("pro");
                if (!TextUtils.isEmpty(pro) && TextUtils.isDigitsOnly(pro)) {
                    getDeviceSettingInfo().setScreenOn(Integer.parseInt(pro));
                }
                break;
            // Dual-lens recording: "two" equal to "1" turns it on.
            case "DOUBLE_VIDEO"://双镜录像
                getDeviceSettingInfo().setDoubleVideo("1".equals(data.getParams().get("two")));
                break;
            // Front stream parameters are cached in the "front_view_info" preference file; the
            // rear case below uses "rear_view_info".
            case "VIDEO_PARAM":
                cachePlaybackVideoParam(data, "front_view_info");
                break;
            case "PULL_VIDEO_PARAM":
                cachePlaybackVideoParam(data, "rear_view_info");
                break;
            // Records whether a rear camera exists, taken from "status" equal to "1".
            case "PULL_VIDEO_STATUS":
                if (data.getParams() != null) {
                    boolean isSupportRearCamera = "1".equals(data.getParams().get("status"));
                    getDeviceSettingInfo().setExistRearView(isSupportRearCamera);
                }
                break;
            case "TV_MODE":
                String tvm = data.getParams().get("tvm");
                if (!TextUtils.isEmpty(tvm) && TextUtils.isDigitsOnly(tvm)) {
                    getDeviceSettingInfo().setTvMode(Integer.parseInt(tvm));
                }
                break;
            case "PHOTO_RESO":
                String res = data.getParams().get("res");
                if (!TextUtils.isEmpty(res) && TextUtils.isDigitsOnly(res)) {
                    getDeviceSettingInfo().setPhotoReso(Integer.parseInt(res));
                }
                break;
            case "PHOTO_QUALITY":
                String qua = data.getParams().get("qua");
                if (!TextUtils.isEmpty(qua) && TextUtils.isDigitsOnly(qua)) {
                    getDeviceSettingInfo().setPhotoQualityIndex(Integer.parseInt(qua));
                }
                break;
            case "PHOTO_SHARPNESS":
                String acu = data.getParams().get("acu");
                if (!TextUtils.isEmpty(acu) && TextUtils.isDigitsOnly(acu)) {
                    getDeviceSettingInfo().setPhotoSharpness(Integer.parseInt(acu));
                }
                break;
            case "PHOTO_DATE":
                getDeviceSettingInfo().setPhotoDate("1".equals(data.getParams().get("dat")));
                break;
            case "PHOTO_EXP":
                String exp_photo = data.getParams().get("exp");
                if (!TextUtils.isEmpty(exp_photo) && TextUtils.isDigitsOnly(exp_photo)) {
                    getDeviceSettingInfo().setPhotoExp(Integer.parseInt(exp_photo));
                }
                break;
            // "1" marks 5G Wi-Fi support; any other value clears it.
            case "WIFI_MODE":
                boolean is5G = "1".equals(data.getParams().get("status"));
                getDeviceSettingInfo().setSupport5G(is5G);
                break;
            // An empty uuid is ignored, so an earlier UUID is kept.
            case "UUID":
                String uuid = data.getParams().get("uuid");
                if (!TextUtils.isEmpty(uuid)) {
                    Dbug.i(tag, "device uuid :" + uuid);
                    setUUID(uuid);
                }
                break;
            case "ANTI_TREMOR":
                getDeviceSettingInfo().setAntiTremor("1".equals(data.getParams().get("sok")));
                break;
            case "PHOTO_ISO":
                String iso = data.getParams().get("iso");
                if (!TextUtils.isEmpty(iso) && TextUtils.isDigitsOnly(iso)) {
                    getDeviceSettingInfo().setPhotoIso(Integer.parseInt(iso));
                }
                break;
            // Stores the device language code only when it differs from the saved one. The saved
            // default "-1" can never match, because isDigitsOnly rejects '-', so the first valid
            // code is always written.
            case "LANGUAGE":
                String localLan = data.getParams().get("lag");
                if (!TextUtils.isEmpty(localLan) && TextUtils.isDigitsOnly(localLan)) {
                    SharedPreferences sharedPreferences = PreferencesHelper.getSharedPreferences(mContext);
                    String preIndex = sharedPreferences.getString("language_code", "-1");
                    if (!localLan.equals(preIndex)) {
                        PreferencesHelper.putStringValue(mContext, "language_code", localLan);
                    } else {
                        Dbug.w(tag, "lan=" + localLan + ", preIndex=" + preIndex);
                    }
                } else {
                    Dbug.w(tag, "lan=" + localLan);
                }
                break;

            // Camera type is set to front before the server starts, so getCameraDir already
            // reports "FMedia".
            case "OPEN_RT_STREAM":
                getDeviceSettingInfo().setCameraType(0);
                startSdpServer(data, "front_view_info");
                break;
            // Switches to the rear camera and clears the per-device waiting flag that
            // handleErrorCommand sets when closing the rear stream fails.
            case "OPEN_PULL_RT_STREAM":
                getDeviceSettingInfo().setCameraType(1);
                String key = getRearCameraKey();
                SharedPreferences sharedPreferences = PreferencesHelper.getSharedPreferences(mContext);
                boolean waiting = sharedPreferences.getBoolean(key, false);
                if (waiting) {
                    PreferencesHelper.putBooleanValue(mContext, key, false);
                }
                startSdpServer(data, "rear_view_info");
                break;
            // The Wi-Fi run mode is stored as the string "1" or "0", not as a boolean.
            case "WIFI_RUN_MODE":
                if ("1".equals(data.getParams().get("status"))) {
                    getDeviceSettingInfo().setWifiMode("1");
                } else {
                    getDeviceSettingInfo().setWifiMode("0");
                }
                break;
            case "SELF_TIMER":
                String phm = data.getParams().get("phm");
                if (!TextUtils.isEmpty(phm) && TextUtils.isDigitsOnly(phm)) {
                    getDeviceSettingInfo().setSelfTime(Integer.parseInt(phm));
                }
                break;
            case "BURST_SHOT":
                getDeviceSettingInfo().setBurstShot("1".equals(data.getParams().get("cyt")));
                break;
            // A "def" of "1" resets the "rtsp_state" preference to false in the application-wide
            // preferences.
            case "SYSTEM_DEFAULT":
                if (data.getParams() != null) {
                    boolean default_system = "1".equals(data.getParams().get("def"));
                    if (default_system) {
                        PreferencesHelper.putBooleanValue(MyApplication.getAppContext(), "rtsp_state", false);
                    }
                }
                break;
            // The old heartbeat is stopped first, so startHeartBeatTask creates a new task with
            // the new interval. If the timeout is missing, no heartbeat is left running.
            case "KEEP_ALIVE_INTERVAL":
                if (data.getParams() == null) {
                    Dbug.e(tag, "KEEP_ALIVE_INTERVAL: data.getParams is null");
                    break;
                }
                stopHeartBeatTask();
                String timeoutValue = data.getParams().get("timeout");
                if (timeoutValue != null) {
                    startHeartBeatTask(Integer.parseInt(timeoutValue));
                } else {
                    Dbug.e(tag, "KEEP_ALIVE_INTERVAL: value is null");
                }
                break;

            // Each device keep-alive resets the heartbeat's timeout count. It is ignored when no
            // heartbeat is running.
            case "CTP_KEEP_ALIVE":
                if (mHeartbeatTask != null) {
                    mHeartbeatTask.resetTimeoutCount();
                }
                break;

            // Saves the currently connected SSID and the client's address into application
            // preferences.
            case "AP_SSID_INFO":
                String ssidName = WifiHelper.getInstance(MyApplication.getAppContext()).getCurrentConnectedSsid();
                String hostIp = ClientManager.getClient().getAddress();
                PreferencesHelper.putStringValue(MyApplication.getAppContext(), "current_wifi_ssid", ssidName);
                PreferencesHelper.putStringValue(MyApplication.getAppContext(), "current_ip", hostIp);
                break;
            default:
                break;

        }
    }

    /**
     * Handles failure replies. A failed APP_ACCESS broadcasts that access was denied. A
     * CLOSE_PULL_RT_STREAM with error type 15 records the rear-camera flag under the per-device
     * key if the rear camera was active, then switches back to the front camera.
     */
    public void handleErrorCommand(NotifyInfo data) {
        String topic = data.getTopic();
        Dbug.e(tag, "data " + data);
        if ("APP_ACCESS".equals(topic)) {
            Intent intent = new Intent("com.jieli.dv.running2_dev_access");
            intent.putExtra("allow_access", false);
            mContext.sendBroadcast(intent);
        } else if ("CLOSE_PULL_RT_STREAM".equals(topic)) {
            if (15 == data.getErrorType()) {
                if (getDeviceSettingInfo().getCameraType() == 1) {
                    String key = getRearCameraKey();
                    PreferencesHelper.putBooleanValue(MyApplication.getAppContext(), key, true);
                }
                getDeviceSettingInfo().setCameraType(0);
            }
        }
    }


    public boolean isSdcardExist() {
        return sdcardExist;
    }

    public boolean isUpgrading() {
        return isUpgrading;
    }

    /**
     * Closes the client connection, releases the live and playback managers, and drops the
     * settings object. deviceDesc, UUID, the SDP server and the heartbeat are left as they are.
     */
    public void releaseAppResource() {
        ClientManager.getClient().close();
        LiveStreamManager.release();
        PlaybackManager.release();
        deviceSettingInfo = null;
    }

    /**
     * A null argument is ignored, so the current description is kept.
     */
    public void setDeviceDesc(DeviceDesc desc) {
        if (desc != null) {
            deviceDesc = desc;
        }
    }

    public void setSdcardExist(boolean sdcardExist) {
        this.sdcardExist = sdcardExist;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    /**
     * Set from outside this class. While true, APP_ACCESS skips the description fetch.
     */
    public void setUpgrading(boolean upgrading) {
        isUpgrading = upgrading;
    }

    /**
     * Stops the SDP server and then the heartbeat. Both steps check for null, so calling this
     * again does nothing more.
     */
    public void stopCommandHandler() {
        stopSdpServer();
        stopHeartBeatTask();
    }

    /**
     * Stops the task and clears the reference, so a later KEEP_ALIVE_INTERVAL creates a new one.
     */
    public void stopHeartBeatTask() {
        if (mHeartbeatTask != null) {
            mHeartbeatTask.stopRunning();
            mHeartbeatTask = null;
        }
    }
}
