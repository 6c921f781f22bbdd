/*
 * Drives a live video stream from a device. init registers listeners and builds the command
 * handler, and startStream creates the local realtime stream and then asks the device to open it.
 * Each accepted video packet goes to parseFrame, which hands embedded payloads to the
 * FrameListener and refreshes the alive time. A watchdog thread started by connect checks once per
 * second whether frames are still arriving, reports changes through the Handler and recreates the
 * control client when they stop. One shared instance holds all this state, and init must run
 * before any method that reads commandHandler.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.jieli.lib.dv.control.DeviceClient;
import com.jieli.lib.dv.control.connect.listener.OnConnectStateListener;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.player.OnRealTimeListener;
import com.jieli.lib.dv.control.player.RealtimeStream;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.jieli.lib.dv.control.utils.Constants;
import com.jieli.stream.dv.running2.bean.DeviceDesc;
import com.jieli.stream.dv.running2.bean.DeviceSettingInfo;
import com.jieli.stream.dv.running2.device.cmd.CommandHandler;
import com.jieli.stream.dv.running2.util.ClientManager;
import com.jieli.stream.dv.running2.util.Dbug;
import com.jieli.stream.dv.running2.util.IConstant;
import com.jieli.stream.dv.running2.util.LiveStreamManager;
import com.jieli.stream.dv.running2.util.PreferencesHelper;
import com.briviLio.lxPro;

public class RtStreamController extends BaseStreamController implements OnNotifyListener, IConstant, UdpClient.Listener {
    private static final String TAG = "lxJlSdk";
    public static final RtStreamController instance = new RtStreamController();
    /**
     * Receives parsed frames and connection changes. While it is null, both are dropped.
     */
    public FrameListener frameListener = null;
    /**
     * This stays zero until startStream runs, and onVideo discards every packet while it is zero.
     */
    public long streamStartTime = 0;
    public final UdpClient udpClient = new UdpClient();
    public Context context = null;
    public final DeviceClient client = ClientManager.getClient();
    public CommandHandler commandHandler = null;
    public OnConnectStateListener connectStateListener = new OnConnectStateListener<Integer>() {
        @Override
        public void onStateChanged(Integer num) {
            Constants.getConnectDescription(num.intValue());
            int intValue = num.intValue();
            // State 0 sends an access request to the device, states -1, 1, 3 and 4 stop the
            // heartbeat task, and any other state is ignored.
            if (intValue != -1) {
                if (intValue == 0) {
                    RtStreamController.this.client.tryToAccessDevice(String.valueOf(RtStreamController.this.context), new SendResponse() {
                        @Override
                        public void onResponse(Integer num2) {
                            num2.intValue();
                        }
                    });
                    return;
                }
                if (intValue != 1 && intValue != 3 && intValue != 4) {
                    return;
                }
            }
            if (RtStreamController.this.commandHandler != null) {
                RtStreamController.this.commandHandler.stopHeartBeatTask();
            }
        }
    };
    public OnRealTimeListener realTimeListener = new StreamListener();
    /**
     * Starts at -1, so a first frame with any other id is delivered.
     */
    public int lastFrameId = -1;
    /**
     * Set to 1 by startStream and 0 by stopStream, and moved to 2 by onVideo when a packet arrives
     * while it is nonzero.
     */
    public int streamState = 0;
    /**
     * Created while the singleton is constructed, so posted runnables run on the looper of that
     * thread.
     */
    public Handler handler = new Handler();
    /**
     * Starts true, so the watchdog's first failed check is reported as a change to false.
     */
    public boolean connected = true;
    public WatchdogThread watchdog = null;
    public RealtimeStream stream = null;

    class StreamListener implements OnRealTimeListener {
        StreamListener() {
        }

        @Override
        public void onStateChanged(int i) {
            Dbug.e(RtStreamController.TAG, "onStateChanged:state=" + i);
        }

        @Override
        public void onVideo(int i, int i2, byte[] bArr, long j, long j2) {
            // Packets are dropped before the first startStream (streamStartTime 0), when the type
            // is anything other than 3, or when they hold fewer than 4 bytes.
            if (RtStreamController.this.streamStartTime == 0 || i != 3 || bArr == null || bArr.length < 4) {
                return;
            }
            if (RtStreamController.this.streamState != 0) {
                RtStreamController.this.streamState = 2;
            }
            RtStreamController.this.addReceivedBytes(bArr.length);
            // The return value is not used here, because parseFrame delivers payloads to the
            // listener itself.
            RtStreamController.this.parseFrame(bArr);
            byte[] bArr2 = new byte[50];
            if (bArr.length >= 50) {
                System.arraycopy(bArr, bArr.length - 50, bArr2, 0, 50);
            }
            if (j2 == 0) {
                lxPro.SystemTimeMs();
            }
        }

        @Override
        public void onError(int i, String str) {
            Dbug.e(RtStreamController.TAG, "code=" + i + ", message=" + str);
        }
    }

    /**
     * Consumer callbacks. onFrame receives the type byte and the payload of each new frame id, on
     * the thread that calls onVideo. onConnectionChanged arrives through the Handler.
     */
    public interface FrameListener {
        void onConnectionChanged(RtStreamController rtStreamController, boolean z);

        void onFrame(RtStreamController rtStreamController, int i, byte[] bArr);
    }

    public final int getFrameRate(int i) {
        // Needs commandHandler, so init must have run first.
        DeviceSettingInfo deviceSettingInfo = this.commandHandler.getDeviceSettingInfo();
        if (deviceSettingInfo != null) {
            // Camera type 1 selects the rear rate and every other type the front rate. Without
            // setting info the rate defaults to 30.
            return i == 1 ? deviceSettingInfo.getRearRate() : deviceSettingInfo.getFrontRate();
        }
        return 30;
    }

    public static RtStreamController getInstance() {
        return instance;
    }

    public static int[] resolutionForLevel(int i) {
        int width;
        int height;
        // Level 2 gives 1920x1080 and level 0 gives 640x480. Any other level, including the stored
        // default 1, gives 1280x720.
        if (2 == i) {
            width = 1920;
            height = 1080;
        } else if (i == 0) {
            width = 640;
            height = 480;
        } else {
            width = 1280;
            height = 720;
        }
        return new int[]{width, height};
    }

    public final void startWatchdog() {
        // Stopping first leaves the field null, so this check always passes and at most one
        // watchdog runs.
        stopWatchdog();
        if (this.watchdog == null) {
            WatchdogThread watchdogThread = new WatchdogThread();
            this.watchdog = watchdogThread;
            watchdogThread.start();
        }
    }

    public final void stopWatchdog() {
        WatchdogThread watchdogThread = this.watchdog;
        if (watchdogThread != null) {
            // The interrupt breaks the 5 ms sleep, so the thread exits without waiting for the
            // flag. On exit it closes the client, so it is awaited before a new one can connect.
            watchdogThread.running = false;
            this.watchdog.interrupt();
            try {
                watchdogThread.join();
            } catch (InterruptedException e) {
            }
            this.watchdog = null;
        }
    }

    @Override
    public void setRect(int i, int i2, int i3, int i4) {
    }

    @Override
    public int sendCommand(String str) {
        return 0;
    }

    @Override
    public int startStream() {
        // The start time is stamped before createStream, so onVideo accepts packets as soon as the
        // new stream delivers them.
        this.streamStartTime = System.currentTimeMillis();
        this.streamState = 1;
        createStream();
        return 0;
    }

    @Override
    public int stopStream() {
        this.streamState = 0;
        RealtimeStream realtimeStream = this.stream;
        if (realtimeStream != null) {
            realtimeStream.close();
        }
        // Reads the camera type through commandHandler, so init must have run. A reply other than
        // 1 is logged as a send failure.
        ClientManager.getClient().tryToCloseRTStream(this.commandHandler.getDeviceSettingInfo().getCameraType(), new SendResponse() {
            @Override
            public void onResponse(Integer num) {
                if (num.intValue() != 1) {
                    Dbug.e(RtStreamController.TAG, "Send failed!!!");
                }
            }
        });
        return 0;
    }

    @Override
    public int setOption(String str) {
        return 0;
    }

    @Override
    public void refresh() {
    }

    @Override
    public int setMode(boolean z) {
        return 0;
    }

    @Override
    public boolean isStreamAlive() {
        // Alive means the control client is connected and parseFrame accepted a new frame id
        // within the last 2000 ms.
        return this.client.isConnected() && System.currentTimeMillis() - this.lastAliveTime < 2000;
    }

    @Override
    public boolean isRecording() {
        return false;
    }

    @Override
    public boolean isMuted() {
        return false;
    }

    @Override
    public Point mapPoint(int i, int i2, int i3) {
        return null;
    }

    @Override
    public VideoControllers.DeviceType getDeviceType() {
        return VideoControllers.DeviceType.Jl;
    }

    @Override
    public boolean isMirrored() {
        return false;
    }

    @Override
    public void restoreState(Bundle bundle) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void release() {
    }

    @Override
    public void reset() {
    }

    @Override
    public boolean setRecording(boolean z) {
        return false;
    }

    @Override
    public boolean setZoom(float f, float f2) {
        return false;
    }

    @Override
    public void clear() {
    }

    @Override
    public int getChannelCount() {
        return 1;
    }

    @Override
    public int connect() {
        // Starts the watchdog, then listens for datagrams on port 4567, which are delivered to
        // onReceive.
        startWatchdog();
        this.udpClient.listen(4567, this);
        return 0;
    }

    @Override
    public int send(byte[] bArr) {
        if (this.client == null) {
            return -1;
        }
        this.udpClient.send("192.168.1.1", 4567, bArr);
        return 0;
    }

    @Override
    public int disconnect() {
        // The UDP socket is closed first. stopWatchdog then blocks until the watchdog thread has
        // closed the control client.
        this.udpClient.close();
        stopWatchdog();
        return 0;
    }

    @Override
    public String getInfo(int i) {
        return null;
    }

    @Override
    public int init(Context context) {
        // Keeps the application context instead of the caller's, so the long-lived singleton holds
        // no activity.
        this.context = context.getApplicationContext();
        this.client.registerNotifyListener(this);
        this.client.registerConnectStateListener(this.connectStateListener);
        this.commandHandler = new CommandHandler(context);
        return 0;
    }

    @Override
    public int setQuality(int i) {
        return 0;
    }

    @Override
    public int setAudioEnabled(boolean z) {
        return 0;
    }

    @Override
    public void setChannel(int i) {
    }

    public int getResolutionLevel() {
        int i;
        String[] strArr;
        // The stored level (default 1) is kept only if it matches a digit-only supported entry;
        // otherwise the first supported entry wins if it is digit-only. For example, stored 2 with
        // support {"0","1"} gives 0. With no supported list, the stored level is returned unchanged.
        if (this.commandHandler.getDeviceSettingInfo().getCameraType() == 0) {
            // The preference key and the supported list both follow the current camera type, where
            // 0 selects the front camera.
            i = PreferencesHelper.getSharedPreferences(this.context).getInt("rt_front_res_level", 1);
            strArr = this.commandHandler.getDeviceDesc().getFront_support();
        } else {
            i = PreferencesHelper.getSharedPreferences(this.context).getInt("rt_rear_res_level", 1);
            strArr = this.commandHandler.getDeviceDesc().getRear_support();
        }
        if (strArr != null && strArr.length > 0) {
            for (int i2 = 0; i2 < strArr.length; i2++) {
                if (TextUtils.isDigitsOnly(strArr[i2]) && i == Integer.parseInt(strArr[i2])) {
                    return i;
                }
            }
            return TextUtils.isDigitsOnly(strArr[0]) ? Integer.parseInt(strArr[0]) : i;
        }
        return i;
    }

    public int getRtsFormat() {
        DeviceDesc deviceDesc = this.commandHandler.getDeviceDesc();
        // Without a device description the format falls back to 1.
        if (deviceDesc != null) {
            return deviceDesc.getVideoType();
        }
        Dbug.e(TAG, "getRtsFormat: settingInfo is null");
        return 1;
    }

    @Override
    public void onReceive(UdpClient udpClient, byte[] bArr, int i) {
        // Incoming datagrams are only logged as a hex dump.
        HexLogger.dump("Jl UdpFrom:", true, bArr, i);
    }

    @Override
    public void onNotify(NotifyInfo notifyInfo) {
        if (notifyInfo == null) {
            return;
        }
        notifyInfo.toString();
        // Notifications can arrive before init, so the handler is created here when needed.
        if (this.commandHandler == null) {
            this.commandHandler = new CommandHandler(this.context);
        }
        // A nonzero error type goes to the error path and skips topic handling.
        if (notifyInfo.getErrorType() != 0) {
            this.commandHandler.handleErrorCommand(notifyInfo);
            return;
        }
        this.commandHandler.handleCommand(notifyInfo);
        String topic = notifyInfo.getTopic();
        // Only the two open-stream topics reconfigure the stream, using the preferences of the
        // current camera.
        if (topic.equals("OPEN_RT_STREAM") || topic.equals("OPEN_PULL_RT_STREAM")) {
            boolean z = this.commandHandler.getDeviceSettingInfo().getCameraType() == 0;
            Dbug.i(TAG, "isFrontCamera: " + z + ", Open result:" + notifyInfo);
            SharedPreferences sharedPreferences = PreferencesHelper.getSharedPreferences(z ? "front_view_info" : "rear_view_info");
            this.stream = LiveStreamManager.getInstance(this.commandHandler.getDeviceDesc().getNetMode());
            // A stored resolution (default 640x480) is applied only when the stored format is 0.
            // Frame rate (default 30) and sample rate (default 8000) are always set.
            if (sharedPreferences.getInt("live_v_format", 0) == 0) {
                int width = sharedPreferences.getInt("live_v_width", 640);
                int height = sharedPreferences.getInt("live_v_height", 480);
                this.stream.setResolution(width, height);
            }
            this.stream.setFrameRate(sharedPreferences.getInt("live_v_fps", 30));
            this.stream.setSampleRate(sharedPreferences.getInt("live_a_sample", 8000));
        }
    }

    public final void openRealtimeStream() {
        int rtsFormat = getRtsFormat();
        int cameraType = this.commandHandler.getDeviceSettingInfo().getCameraType();
        Dbug.i(TAG, "open rts...........");
        // The resolution level is turned into width and height, so level 0 sends 640x480.
        int[] resolutionForLevel = resolutionForLevel(getResolutionLevel());
        ClientManager.getClient().tryToOpenRTStream(cameraType, rtsFormat, resolutionForLevel[0], resolutionForLevel[1], getFrameRate(cameraType), new SendResponse() {
            @Override
            public void onResponse(Integer num) {
                if (num.intValue() != 1) {
                    Dbug.e(RtStreamController.TAG, "Send failed!!!");
                }
                Dbug.e(RtStreamController.TAG, "open state:" + num + " !!!");
            }
        });
    }

    public class WatchdogThread extends Thread {
        public boolean running = true;
        public boolean active = true;
        public long lastCheck = 0;
        public long lastStatusTime = 0;
        public long lastPing = 0;

        public WatchdogThread() {
        }

        @Override
        public void run() {
            // The loop wakes every 5 ms but checks status only once lastStatusTime is 1000 ms old.
            // Because lastStatusTime starts at 0, the first check runs on the first pass.
            while (this.running) {
                try {
                    sleep(5L);
                } catch (Exception e) {
                    break;
                }
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis - this.lastStatusTime >= 1000) {
                    this.lastStatusTime = currentTimeMillis;
                    final boolean alive = RtStreamController.this.isStreamAlive();
                    // The update runs on the handler's thread and notifies only when the alive
                    // result differs from connected, so a steady state sends nothing.
                    RtStreamController.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (RtStreamController.this.connected != alive) {
                                RtStreamController.this.connected = alive;
                                if (RtStreamController.this.frameListener != null) {
                                    RtStreamController.this.frameListener.onConnectionChanged(RtStreamController.this, RtStreamController.this.connected);
                                }
                            }
                        }
                    });
                    if (!alive) {
                        // Reconnect the control channel when the stream went silent.
                        RtStreamController.this.client.close();
                        RtStreamController.this.client.create("192.168.1.1", 3333);
                    }
                }
            }
            // Leaving the loop, by the flag, by an interrupt or by a failed sleep, always closes
            // the control client.
            RtStreamController.this.client.close();
        }
    }

    public final void createStream() {
        int i;
        int netMode = this.commandHandler.getDeviceDesc().getNetMode();
        // Net mode chooses the number logged as the port. Mode 1 gives 2224 for camera 0 and 2225
        // for other cameras, any other mode of 0 or more gives 2229, and a negative mode only logs
        // an error.
        if (netMode >= 0) {
            if (netMode == 1) {
                if (this.commandHandler.getDeviceSettingInfo().getCameraType() == 0) {
                    i = 2224;
                } else {
                    i = 2225;
                }
            } else {
                i = 2229;
            }
            RealtimeStream realtimeStream = LiveStreamManager.getInstance(netMode);
            this.stream = realtimeStream;
            realtimeStream.registerStreamListener(this.realTimeListener);
            Dbug.i(TAG, "createStream==========protocol=" + netMode + ", port=" + i + ", " + this.stream.isReceiving());
            // A stream that is already receiving is left as it is and only logged.
            if (!this.stream.isReceiving()) {
                boolean z = false;
                // Mode 0 needs the control client's address, and mode 1 creates without one. Other
                // modes leave z false, which leads to close.
                if (netMode == 0) {
                    String address = ClientManager.getClient().getAddress();
                    if (!TextUtils.isEmpty(address)) {
                        z = this.stream.create(i, address);
                    } else {
                        Dbug.e(TAG, "IP is null");
                    }
                } else if (netMode == 1) {
                    z = this.stream.create(i);
                } else {
                    Dbug.e(TAG, "Unknown protocol:" + netMode);
                }
                // The device is asked to open its stream only after the local receiver was created
                // and configured. On failure the stream is closed instead.
                if (z) {
                    this.stream.setSoTimeout(5000);
                    this.stream.useDeviceTimestamp(true);
                    this.stream.configure(6666, 1234);
                    openRealtimeStream();
                    return;
                }
                this.stream.close();
                Dbug.e(TAG, "Create client failed");
                return;
            }
            Dbug.w(TAG, "It's streaming");
            return;
        }
        Dbug.e(TAG, "Unknown protocol:" + netMode);
    }

    // Looks for a trailer (00 00 00 01 FF + length) at the end of the frame and
    // extracts the embedded payload; returns the length of the video data before it.
    public final int parseFrame(byte[] bArr) {
        int length = bArr.length;
        int length2 = bArr.length;
        if (length > 9 && bArr[length - 9] == 0 && bArr[length - 8] == 0 && bArr[length - 7] == 0 && bArr[length - 6] == 1 && bArr[length - 5] == -1) {
            // The trailer's last four bytes hold a little-endian block size i, which must be over
            // 14 and below the packet length. Example: a 100-byte packet with i 30 puts the block
            // at 70. The block must start with the same five marker bytes, then a little-endian
            // length at 75..78 equal to i - 14 = 16, a type byte at 79 and a little-endian frame
            // id at 80..83. The payload is the 7 bytes (16 - 9) at 84..90, followed by the trailer
            // at 91..99, and 70 is returned.
            int i = ((bArr[length - 1] & 255) << 24) | ((bArr[length - 2] & 255) << 16) | ((bArr[length - 3] & 255) << 8) | (bArr[length - 4] & 255);
            if (i < length && i > 14) {
                int i2 = length - i;
                if (bArr[i2] == 0 && bArr[i2 + 1] == 0 && bArr[i2 + 2] == 0 && bArr[i2 + 3] == 1 && bArr[i2 + 4] == -1) {
                    int i3 = ((bArr[i2 + 8] & 255) << 24) | ((bArr[i2 + 7] & 255) << 16) | ((bArr[i2 + 6] & 255) << 8) | (bArr[i2 + 5] & 255);
                    if (i3 == i - 14) {
                        int length3 = bArr.length - i;
                        byte b = bArr[i2 + 9];
                        int i4 = ((bArr[i2 + 13] & 255) << 24) | ((bArr[i2 + 12] & 255) << 16) | ((bArr[i2 + 11] & 255) << 8) | (255 & bArr[i2 + 10]);
                        // A repeated frame id is neither delivered nor counted for liveness, but
                        // the trimmed length is still returned.
                        if (i4 != this.lastFrameId) {
                            this.lastAliveTime = System.currentTimeMillis();
                            this.lastFrameId = i4;
                            byte[] bArr2 = new byte[i3 - 9];
                            System.arraycopy(bArr, (bArr.length - i) + 14, bArr2, 0, i3 - 9);
                            FrameListener frameListener = this.frameListener;
                            if (frameListener != null) {
                                frameListener.onFrame(this, b, bArr2);
                            }
                        }
                        return length3;
                    }
                    // Any failed header check returns the full packet length.
                    return length2;
                }
                return length2;
            }
            return length2;
        }
        return length2;
    }

    public void setFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }
}
