/*
 * Fetches the device's media list on one shared background thread. requestMediaFiles posts a
 * message carrying the path and callback, and handleMessage unpacks it on that thread.
 * tryToDownload then fetches the path over HTTP from the connected client's address on port 8080
 * and reports either the text or an error message to the callback. The fetch happens only when the
 * camera type implied by the path matches the device's current camera type. quit drops pending
 * requests and clears the singleton, so the next getInstance starts a fresh thread.
 */
package com.jieli.stream.dv.running2.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jieli.stream.dv.running2.util.ClientManager;
import com.jieli.stream.dv.running2.util.Dbug;
import com.jieli.stream.dv.running2.util.HttpManager;

import java.io.IOException;

import unnamed.HttpCall;
import unnamed.HttpCallback;
import unnamed.HttpResponse;
import unnamed.HttpResponseBody;
import unnamed.RtStreamController;

public final class DeviceMediaListTask extends HandlerThread implements Handler.Callback {

    private static final String FILE_PATH = "file_path";
    private static int MSG_REQUEST_DEVICE_MEDIA_LIST = 0x0001;
    private static DeviceMediaListTask instance;

    private String tag = DeviceMediaListTask.class.getSimpleName();
    private Handler mWorkerHandler;

    private DeviceMediaListTask() {
        super("DeviceMediaListTask");
        start();
        // The handler is built after start() so it can bind to this thread's looper, which
        // getLooper waits for.
        mWorkerHandler = new Handler(getLooper(), this);
    }

    /**
     * Maps a media path to a camera type. For example, "/DCIM/2/a.mp4" gives 1, while
     * "/DCIM/1/a.mp4", an empty string or null gives 0.
     */
    public static int getCameraType(String file) {
        int result;
        if (!TextUtils.isEmpty(file) && file.contains("/DCIM/2")) { //路径包含/DCIM/2字段,摄像头类型为1
            result = 1;
        } else {
            result = 0;
        }
        return result;
    }

    public static DeviceMediaListTask getInstance() {
        if (instance == null) {
            synchronized (DeviceMediaListTask.class) {
                if (instance == null) {
                    instance = new DeviceMediaListTask();
                }
            }

        }
        return instance;
    }

    /**
     * Outcomes reach the callback as plain messages rather than exceptions, and a null callback is
     * accepted on every branch.
     */
    private void tryToDownload(String filePath, final OnResultCallback callback) {
        if (TextUtils.isEmpty(filePath)) {
            if (null != callback) {
                callback.onFailure("path is empty");
            }
            return;
        }
        int cameraType = getCameraType(filePath);
        // The path's camera type is compared against the type in the device's current settings.
        int curCameraType = RtStreamController.getInstance().commandHandler.getDeviceSettingInfo().getCameraType();
        if (cameraType == curCameraType) { //媒体的摄像头类型与设备当前的摄像头类型一致时才请求列表
            String url = HttpManager.formatUrl(ClientManager.getClient().getAddress(), 8080, filePath);
            HttpManager.downloadFile(url, new HttpCallback() {
                @Override
                public void onFailure(@NonNull HttpCall call, @NonNull IOException e) {
                    if (null != callback) callback.onFailure(e.getMessage());
                }

                @Override
                public void onResponse(@NonNull HttpCall call, @NonNull HttpResponse response) throws IOException {
                    try {
                        if (response.code() == 200) {
                            HttpResponseBody body = response.body();
                            if (null != body) {
                                // The body bytes are decoded with the platform default charset;
                                // empty text is reported as a failure that carries the status
                                // code.
                                String fileJson = new String(body.bytes());
                                if (!TextUtils.isEmpty(fileJson)) {
                                    if (null != callback) callback.onSuccess(fileJson);
                                } else {
                                    if (null != callback)
                                        callback.onFailure("Fail to download:" + response.code());
                                }
                            }
                        } else {
                            // Any status other than 200 is reported with this fixed message.
                            if (null != callback) callback.onFailure("Media list is empty");
                        }
                    } finally {
                        // Closed after every status-code branch once onResponse is entered, and
                        // when reading the body fails.
                        response.close();
                    }
                }
            });
        } else {
            if (null != callback) {
                String msg = "Camera type does not correspond: " + curCameraType + "!=" + cameraType + ", " + filePath;
                callback.onFailure(msg);
            }

        }
    }


    @Override
    public boolean handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        // Messages with any other what value are ignored, and every branch returns false.
        if (msg.what == MSG_REQUEST_DEVICE_MEDIA_LIST) {
            if (null == bundle) {
                Dbug.e(tag, "Bundle data is null");
                return false;
            }
            String filePath = bundle.getString(FILE_PATH, "");
            // The callback travels in msg.obj, so whatever requestMediaFiles stored is cast back
            // here and may be null.
            OnResultCallback callback = (OnResultCallback) msg.obj;
            tryToDownload(filePath, callback);
        }
        return false;
    }

    @Override
    public boolean quit() {
        if (null != mWorkerHandler) {
            // Passing null removes every pending request, so callbacks queued behind the 200 ms
            // delay are never called.
            mWorkerHandler.removeCallbacksAndMessages(null);
        }
        mWorkerHandler = null;
        // Clearing the singleton lets getInstance build a new thread, because a quit HandlerThread
        // cannot be restarted.
        instance = null;
        return super.quit();
    }

    public void requestMediaFiles(String filePath, OnResultCallback callback) {
        if (null != mWorkerHandler) {
            Message msg = Message.obtain();
            msg.what = MSG_REQUEST_DEVICE_MEDIA_LIST;
            msg.obj = callback;
            Bundle bundle = new Bundle();
            bundle.putString(FILE_PATH, filePath);
            msg.setData(bundle);
            // The request runs on the worker thread about 200 ms later; after quit the handler is
            // null, so requests are only logged and dropped.
            mWorkerHandler.sendMessageDelayed(msg, 200); //延时200ms发送
        } else {
            Dbug.e(tag, "requestMediaFiles: mWorkerHandler is null");
        }
    }

    public interface OnResultCallback {
        void onSuccess(String jsonStr);

        void onFailure(String msg);
    }
}
