package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.aldeza.fldpublicpro.MyApplication;
import com.briviLio.lxAVPlayer;
import com.briviLio.lxPro;
import com.calvadex.LxProto;
import com.calvadex.lxProtoPro;

import java.util.List;

/**
 * The app's one stream manager. Created on first use (on the main thread), it creates and drives
 * the controller of the device kind (Kind.Proto: RtspPlayerController over lxProtoPro), points it
 * at the device address setting, keeps the link up, and hands its events to the screens.
 */
public class StreamKind implements RtspPlayerController.Listener {

    /** Preference key of the device address; the default is the address the link names. */
    public static final String KEY_DEVICE_ADDRESS = "UserDataDevAddr";
    private static final long RECONNECT_MS = 1000;

    public enum Kind {
        Proto,
    }

    public interface StreamListener {
        void onStreamModeChanged(Kind kind);

        void onConnStateChanged(BaseController controller, BaseController.ConnState state);
    }

    public interface UpgradeListener {
        void onUpgradeProgress(BaseController controller, int eid, float progress);
    }

    private static StreamKind instance = null;

    public StreamListener modeListener = null;
    public StreamListener stateListener = null;
    public UpgradeListener upgradeListener = null;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BaseController controller = null;
    private BaseController.ConnState connState = BaseController.ConnState.Dis;
    private LxProto.DevState devState = null;

    public static synchronized StreamKind getInstance() {
        if (instance == null) {
            instance = new StreamKind();
            instance.startLink(MyApplication.getAppContext());
        }
        return instance;
    }

    public static void setDeviceAddress(Context context, String address) {
        PrefsHelper.putValue(context, KEY_DEVICE_ADDRESS, address);
    }

    public static String getDeviceAddress(Context context) {
        return String.valueOf(PrefsHelper.getValue(context, KEY_DEVICE_ADDRESS, lxProtoPro.eRelesUrl));
    }

    private void startLink(Context context) {
        RtspPlayerController c = RtspPlayerController.INSTANCE;
        c.init(context);
        c.setListener(this);
        c.onCreate(null);
        controller = c;
        lxProtoPro.setHostIpAddr(getDeviceAddress(context));
        c.connect();
    }

    private final Runnable reconnect = new Runnable() {
        @Override
        public void run() {
            if (connState != BaseController.ConnState.Ed) controller.connect();
        }
    };

    public void addListener(StreamListener l) {
        modeListener = l;
        stateListener = l;
    }

    public boolean isConnected() {
        return controller != null && controller.isConnected();
    }

    public boolean isStreamReady() {
        return connState == BaseController.ConnState.Ed && isConnected();
    }

    /** The device's stream state from its last state report (1: streaming), 0 before one. */
    public int getStreamState() {
        LxProto.DevState d = devState;
        return d != null ? d.getStreamState() : 0;
    }

    /** Sends a control packet to the device over the link's UDP; -1 when not connected. */
    public int send(byte[] data) {
        if (!isConnected() || data == null) return -1;
        return controller.sendUdp(data);
    }

    // The Proto device has no firmware upgrade or Wi-Fi message: these report "not supported" (-1).
    public boolean isUpgradeReady() {
        return false;
    }

    public int startUpgrade(String path) {
        return -1;
    }

    public void stopUpgrade() {
    }

    public int setWifiSsid(String ssid) {
        return -1;
    }

    public String getErrorText(int eid) {
        return lxPro.GetEidInFo(eid);
    }

    @Override
    public void onConnState(RtspPlayerController player, BaseController.ConnState state) {
        BaseController.ConnState last = connState;
        connState = state;
        if (state == BaseController.ConnState.Ed) {
            if (last != BaseController.ConnState.Ed) {
                player.startPlayback();
                if (modeListener != null) modeListener.onStreamModeChanged(player.getKind());
                if (modeCallback != null) modeCallback.onStreamMode(player.getKind());
            }
        } else {
            devState = null;
            handler.removeCallbacks(reconnect);
            handler.postDelayed(reconnect, RECONNECT_MS);
        }
        if (stateListener != null) stateListener.onConnStateChanged(player, state);
        // The screen hears of a drop while the protocol it was speaking is still known.
        if (modeCallback != null) modeCallback.onConnState(player, state);
        if (state != BaseController.ConnState.Ed) devType = DevType.None;
    }

    @Override
    public void onDevState(RtspPlayerController player, LxProto.DevState dev) {
        devState = dev;
        if (modeCallback != null) modeCallback.onDevState(player, dev);
    }

    @Override
    public void onCmd(RtspPlayerController player, String line) {
        if (textCallback != null) textCallback.onStreamText(player, 0, line);
    }

    @Override
    public void onFileList(RtspPlayerController player, List filesList) {
        if (textCallback != null) textCallback.onFileList(filesList.size());
    }

    @Override
    public void onFrame(RtspPlayerController player, int frameType, byte[] buffer, int width, int height) {
        statBytes += buffer.length;
        if (frameCallback == null) return;
        lxPro.lgFrameInFo frame = new lxPro.lgFrameInFo();
        frame.FrameType = frameType + 1; // player 0 JPEG, 1 YUV -> screen 1 JPEG, 2 YUV420P
        frame.W = width;
        frame.H = height;
        frame.FrameBuf = buffer;
        frameCallback.onFrame(player, frame);
    }

    @Override
    public void onPlayerState(RtspPlayerController player, lxAVPlayer.Ste state) {
    }

    @Override
    public void onUdpCmd(RtspPlayerController player, byte[] buffer, int length) {
        onUavData(player, length == buffer.length ? buffer : java.util.Arrays.copyOf(buffer, length));
    }

    @Override
    public void onPhoto(RtspPlayerController player) {
    }

    @Override
    public void onRecord(RtspPlayerController player) {
    }

    /*
     * ---- Control screen (NewControlActivity): the flight controllers, the screen's callbacks and the calls it
     * makes. The callbacks are fired from the controller's listener methods above. ----
     */

    /** Flight-controller protocol of the drone, known from the first telemetry it sends: Hy (0x58), New (0xA5). */
    public enum DevType {
        None,
        Hy,
        New,
    }

    public interface FrameCallback {
        void onFrame(BaseController link, lxPro.lgFrameInFo frame);

        /** Result of target tracking (code 200: target found), the box as fractions of the frame. */
        void onDetectResult(int code, Tracker.Box box);
    }

    public interface DataCallback {
        /** Flight-controller bytes from the drone: [0] channel (0), [1] command, ... */
        void onUavData(BaseController link, byte[] data);

        void onRawData(BaseController link, byte[] data);
    }

    public interface TextCallback {
        /** type 0: a JSON message of the device. */
        void onStreamText(BaseController link, int type, String text);

        void onFileList(int count);
    }

    public interface ModeCallback {
        void onStreamMode(Kind mode);

        void onConnState(BaseController link, BaseController.ConnState state);

        void onDevState(BaseController link, LxProto.DevState devState);

        void onDeviceList(BaseController link, List list);
    }

    public final DroneController gpsDrone = new DroneController();
    public final DroneController2 manualDrone = new DroneController2();
    public FrameCallback frameCallback = null;
    public DataCallback dataCallback = null;
    public TextCallback textCallback = null;
    public ModeCallback modeCallback = null;
    private DevType devType = DevType.None;
    private boolean recording = false;
    private int flip = -1;
    private int viewMode = 0;
    private final int[] qrParams = new int[4];
    private long statMs = 0;
    private long statBytes = 0;

    public DevType getDevType() {
        return devType;
    }

    /** Flight-controller bytes from the drone's UDP: tells the protocol, then goes to the screen. */
    private void onUavData(BaseController link, byte[] data) {
        if (data.length > 1 && data[0] == 0) {
            int cmd = data[1] & 0xff;
            if (cmd == 0x58) devType = DevType.Hy;
            else if (cmd == 0xA5) devType = DevType.New;
        }
        if (dataCallback != null) dataCallback.onUavData(link, data);
    }

    /** 1 when this phone holds the device (pull permission), so it may send control packets. */
    public int getCtrlState() {
        LxProto.DevState d = devState;
        return d != null ? d.getPullPermis() : 0;
    }

    public boolean isControlSupported() {
        return devType != DevType.None;
    }

    public boolean isGpsSupported() {
        return devType != DevType.None;
    }

    /** The device has one camera; switchCamera selects its stream. */
    public boolean isDualCamera() {
        return false;
    }

    /** The device flips its picture on request (setFlip) and has no separate mirror flags. */
    public boolean isMirrorSupported() {
        return false;
    }

    public boolean isGestureFast() {
        return false;
    }

    /** The device's mirror state: bit 0 horizontal, bit 1 vertical. */
    public int getMirrorFlags(boolean hd) {
        LxProto.DevState d = devState;
        return d != null ? d.getMirrorState() : 0;
    }

    /** Asks the device to mirror its picture (1) or not (0); sent only when the value changes. */
    public void setFlip(int value) {
        if (value == flip || !isConnected()) return;
        flip = value;
        lxProtoPro.getInstance().setMirror(value);
    }

    public void switchCamera(boolean right) {
        controller.switchCamera(right);
    }

    public void setViewMode(int mode) {
        viewMode = mode;
    }

    /** The device does no target tracking. */
    public boolean setTracking(boolean on) {
        return false;
    }

    public void stopTracking() {
    }

    public boolean selectTarget(float x, float y) {
        return false;
    }

    /** Size of a photo or recording made from a w x h frame; recordings are cut to multiples of 16. */
    public Point getVideoSize(int w, int h, boolean photo, boolean hd) {
        if (w <= 0 || h <= 0) return null;
        return photo ? new Point(w, h) : new Point(w & ~15, h & ~15);
    }

    /** The phone's recording also starts/stops the recording on the device's card. */
    public void setRecording(boolean on) {
        if (on == recording) return;
        recording = on;
        if (isConnected()) controller.record(on);
    }

    /** A photo taken on the phone is also taken on the device's card. */
    public void notifyPhoto(int type) {
        if (isConnected()) controller.takePicture(type);
    }

    public void startVideo() {
        controller.startPlayback();
    }

    public void stopVideo() {
        controller.stopPlayback();
    }

    /** Bytes and frames per second of the video since the last call. */
    public void getStreamStats(long[] bytes, long[] frames) {
        long now = System.currentTimeMillis();
        long dt = Math.max(1, now - statMs);
        bytes[0] = statBytes * 1000 / dt;
        statBytes = 0;
        statMs = now;
        List stamps = RtspPlayerController.INSTANCE.timestamps;
        synchronized (stamps) {
            frames[0] = stamps.size();
        }
    }

    public Object getLinkInfo() {
        return lxProtoPro.getHostIpAddr() + " " + connState;
    }

    public void setQrParams(int q1, int q2, int th1, int th2) {
        qrParams[0] = q1;
        qrParams[1] = q2;
        qrParams[2] = th1;
        qrParams[3] = th2;
    }

    public void onCreate(Bundle bundle) {
        controller.onCreate(bundle);
    }

    /** Keeps the link coming up: while it is down, (re)arms the reconnect that its drops also arm. */
    public void start() {
        if (connState != BaseController.ConnState.Ed) {
            handler.removeCallbacks(reconnect);
            handler.postDelayed(reconnect, RECONNECT_MS);
        }
    }

    public void onStart() {
        controller.onStart();
    }

    public void onResume() {
        controller.onResume();
    }

    public void onPause() {
        controller.onPause();
    }

    public void onStop() {
        controller.onStop();
    }

    public void release() {
        controller.onDestroy();
    }
}
