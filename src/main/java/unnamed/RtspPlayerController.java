/*
 * Connects a device-protocol client (lxProtoPro) and an RTSP player (lxAVPlayer) to one Listener,
 * through a single shared controller. init registers the controller as the callback for both and
 * must run before connect or playback, because it creates the player. A poll thread started in
 * onCreate wakes every 5 ms. On each pass it drops frame-arrival times older than a second,
 * reopens the player once a restart has been pending for more than 500 ms, and hands one queued
 * frame to the main thread. Protocol callbacks are posted to mainHandler; the player's state
 * callback calls the listener directly.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.briviLio.lxAVPlayer;
import com.calvadex.LxProto;
import com.calvadex.lxProtoPro;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class RtspPlayerController extends BaseController implements lxProtoPro.Callback, lxAVPlayer.AVPlayerInterface {

    public static final RtspPlayerController INSTANCE = new RtspPlayerController();

    public String currentUrl = null;

    /**
     * The client is shared through lxProtoPro.getInstance(); init makes this controller its
     * callback.
     */
    public lxProtoPro protoClient = lxProtoPro.getInstance();
    /**
     * Filled from the player's tail data in lgAVPlayerTailDataCbk. resetState clears its
     * connection-dependent flags.
     */
    public final SdInfo frameInfo = new SdInfo();
    /**
     * Stays null until init runs, and startAvPlayer and stopAvPlayer use it without a check.
     */
    public lxAVPlayer player = null;

    /**
     * Each posted runnable reads this field when it runs, so a change made with setListener also
     * applies to posts already queued.
     */
    public Listener listener = null;

    public Context appContext = null;

    public int lastType = -1;

    public boolean restartAllowed = true;

    /**
     * startPoll stops any existing poll thread before starting a new one, so at most one is kept
     * here.
     */
    public PollThread pollThread = null;

    /**
     * Wall-clock arrival times in milliseconds, held as Long, of frames from
     * lgAVPlayerStreamCallback. Every access synchronizes on the list itself. The poll thread
     * removes entries older than 1000 ms, so the list holds about the last second of arrivals.
     */
    public final List timestamps = new ArrayList();
    /**
     * 0 means no restart is pending. Otherwise it holds the time at which the player reported
     * Error or Stop while connected.
     */
    public long restartPts = 0;

    /**
     * Set by startPlayback and stopPlayback. The poll thread reopens the player only while this is
     * true.
     */
    public boolean playing = false;

    public String stateText = null;

    /**
     * Set when the player reports Start and cleared by the next stream frame.
     */
    public boolean started = false;

    /**
     * Copied from frameInfo after each tail-data parse and by resetState, so it ends up equal to
     * frameInfo.
     */
    public final SdInfo prevFrameInfo = new SdInfo();

    public boolean connected = true;
    public boolean fileListReady = true;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread. Because INSTANCE is
     * built during class initialization, the class must first load on a thread that has a Looper,
     * usually the main thread, or construction throws.
     */
    public final Handler mainHandler = new Handler();

    @Override // unnamed.BaseController
    public void onLayoutChanged(int left, int top, int right, int bottom) {
    }

    /**
     * Status decoded from an 8-byte-or-longer tail-data block that the player hands over with the
     * stream.
     */
    public static class SdInfo {
        public short start = 0;
        public boolean status = false;
        public boolean recording = false;
        public boolean full = false;
        public boolean format = false;
        public boolean snapshot = false;
        public boolean byteMode = false;
        public boolean reserved1 = false;
        public boolean reserved2 = false;
        public int temperature = 0;
        /**
         * Keeps bytes 0 to 4 of the parsed data. Bytes 5 and 6 are stored nowhere.
         */
        public final byte[] buffer = new byte[5];
        /**
         * Not read or written by sameAs, copyFrom or parse.
         */
        public boolean flag = false;

        /**
         * Compares every field except flag, plus all five buffer bytes, and returns false for
         * null. The loop scans the whole buffer but still returns false on any mismatch.
         */
        public boolean sameAs(SdInfo sdInfo) {
            if (sdInfo == null) {
                return false;
            }
            boolean fieldsEqual = this.start == sdInfo.start && this.status == sdInfo.status && this.recording == sdInfo.recording && this.full == sdInfo.full && this.format == sdInfo.format && this.snapshot == sdInfo.snapshot && this.byteMode == sdInfo.byteMode && this.reserved1 == sdInfo.reserved1 && this.reserved2 == sdInfo.reserved2 && this.temperature == sdInfo.temperature;
            boolean buffersEqual = true;
            for (int i = 0; i < this.buffer.length; i++) {
                if (this.buffer[i] != sdInfo.buffer[i]) {
                    buffersEqual = false;
                }
            }
            return fieldsEqual && buffersEqual;
        }

        /**
         * Returns -1 for null and 0 otherwise. The buffer is copied into this object's own array,
         * so the two objects never share bytes, and flag is not copied.
         */
        public int copyFrom(SdInfo sdInfo) {
            if (sdInfo == null) {
                return -1;
            }
            this.start = sdInfo.start;
            this.status = sdInfo.status;
            this.recording = sdInfo.recording;
            this.full = sdInfo.full;
            this.format = sdInfo.format;
            this.snapshot = sdInfo.snapshot;
            this.byteMode = sdInfo.byteMode;
            this.reserved1 = sdInfo.reserved1;
            this.reserved2 = sdInfo.reserved2;
            this.temperature = sdInfo.temperature;
            System.arraycopy(sdInfo.buffer, 0, this.buffer, 0, this.buffer.length);
            return 0;
        }

        /**
         * Returns -1 if data has fewer than 8 bytes, leaving every field as it was, and data must
         * not be null. For example, data[0] = 0x34 and data[1] = 0x12 give the header 0x1234. A
         * mismatch returns -2 after start has already been overwritten, with the other fields
         * unchanged.
         */
        public int parse(byte[] data, boolean connected) {
            if (data.length < 8) {
                return -1;
            }
            // little-endian 16-bit header from bytes 0 and 1
            short header = (short) ((data[1] & 0xff) << 8 | (data[0] & 0xff));
            this.start = header;
            if (header != 20051) {
                Log.error("lxProtoSdk", "Error set: 0x%04x != 0x%04x", Short.valueOf(header), (short) 20051);
                return -2;
            }
            byte flags = data[2];
            // The four low flags are masked with connected. For example, flag byte 0x05 sets status
            // and full while connected, but all four read false while disconnected.
            this.status = ((flags & 1) != 0) & connected;
            this.recording = ((flags & 2) != 0) & connected;
            this.full = ((flags & 4) != 0) & connected;
            this.format = ((flags & 8) != 0) & connected;
            // The four high flags ignore connected, so flag byte 0x30 sets snapshot and byteMode
            // whether or not the device is connected.
            this.snapshot = (flags & 16) != 0;
            this.byteMode = (flags & 32) != 0;
            this.reserved1 = (flags & 64) != 0;
            this.reserved2 = (flags & 128) != 0;
            // Masking reads byte 7 as unsigned, so 0xFF gives 255 rather than -1.
            this.temperature = data[7] & 0xff;
            System.arraycopy(data, 0, this.buffer, 0, this.buffer.length);
            return 0;
        }

        /**
         * Clears the four connection-dependent flags only when connected is false.
         */
        public void clearRecState(boolean connected) {
            if (!connected) {
                this.status = false;
                this.recording = false;
                this.full = false;
                this.format = false;
            }
        }

        public String toString() {
            return "lxSdInfo_t{start=" + ((int) this.start) + ", bStatus=" + this.status + ", bRec=" + this.recording + ", bFull=" + this.full + ", bFormat=" + this.format + ", bSnap=" + this.snapshot + ", bByte=" + this.byteMode + ", save1=" + this.reserved1 + ", save2=" + this.reserved2 + ", temperature=" + this.temperature + ", buf=" + Arrays.toString(this.buffer) + "  (其中有的参数需要连接状态下有效)}";
        }
    }

    /**
     * Every callback except onPlayerState is posted to mainHandler and runs on its thread.
     * onPlayerState runs inside lgAVPlayerSateCallback on whatever thread invokes it.
     */
    public static interface Listener {

        void onDevState(RtspPlayerController player, LxProto.DevState dev);

        void onCmd(RtspPlayerController player, String line);

        void onFileList(RtspPlayerController player, List filesList);

        void onFrame(RtspPlayerController player, int frameType, byte[] buffer, int width, int height);

        void onPlayerState(RtspPlayerController player, lxAVPlayer.Ste state);

        void onConnState(RtspPlayerController player, BaseController.ConnState state);

        void onUdpCmd(RtspPlayerController player, byte[] buffer, int length);

        void onPhoto(RtspPlayerController player);

        void onRecord(RtspPlayerController player);

    }

    public static RtspPlayerController getInstance() {
        return INSTANCE;
    }

    /**
     * An inner class that works on the outer controller's fields: timestamps, restartPts, playing,
     * frameSource and mainHandler.
     */
    public class PollThread extends Thread {
        public boolean running = true;
        public boolean active = true;

        public int lastType = -1;

        public long lastSnapTime = 0;
        public long lastRecTime = 0;
        public long lastStatTime = 0;

        /**
         * Loops until running is false or the thread is interrupted, sleeping 5 ms per pass and
         * handing on at most one frame per pass. The listener therefore gets at most about 200
         * frames per second.
         */
        public void run() {
            boolean keepRunning = running;
            while (keepRunning) {
                try {
                    Thread.sleep(5);
                } catch (Exception e) {
                    // The interrupt from stopPoll ends the sleep and lands here, which leaves the
                    // loop without waiting for the running check.
                    break;
                }
                long currentTimeMillis = System.currentTimeMillis();
                // Walks from the end so that removing an element never shifts an index that has
                // not been visited yet.
                synchronized (timestamps) {  // 确保线程安全
                    // 遍历 timestamps 列表
                    for (int i = timestamps.size() - 1; i >= 0; i--) {
                        // 获取当前时间戳
                        Long stamp = (Long) timestamps.get(i);
                        // stamp is a Long, so the remove call below uses List.remove(Object) and
                        // deletes the first equal value instead of treating it as an index. With
                        // stamp = 10000, the entry is dropped at 11001 and kept at 11000.
                        if (currentTimeMillis - stamp > 1000) {
                            // 如果时间戳已超过 1 秒，则从列表中移除
                            timestamps.remove(stamp);
                        }
                    }
                }
                // Example: an Error at 5000 sets restartPts to 5000, and the first pass after 5500
                // clears it and reopens the player with type 1. After stopPlayback, playing is
                // false and no reopen happens.
                if (isPlaying(RtspPlayerController.this) && restartPts != 0 && currentTimeMillis - restartPts > 500) {
                    restartPts = 0;
                    startAvPlayerWithType(RtspPlayerController.this, 1);
                }
                // 从frameSource中获取FrameData对象
                final BaseController.FrameData frameData = frameSource.poll();
                // 检查frameData是否为空
                if (frameData != null) {
                    // 通过主线程的Handler发送帧数据到UI线程
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The listener is read on the main thread when the post runs, so a
                            // listener cleared in the meantime receives nothing.
                            if (listener != null) {
                                listener.onFrame(
                                        RtspPlayerController.this,
                                        frameData.frameType,
                                        frameData.buffer,
                                        frameData.width,
                                        frameData.height
                                );
                            }
                        }
                    });
                }

                // running is checked again only at the end of a pass, so clearing it without an
                // interrupt lets the current pass finish.
                keepRunning = running;
            }
            // Any frame still queued when the loop ends is discarded here.
            frameSource.clear();
        }
    }

    /**
     * Must run before connect, startPlayback or stopPlayback, because it creates the player they
     * use. It attaches this controller to both the protocol client and the player, and it always
     * returns 0.
     */
    @Override // unnamed.BaseController
    public int init(Context context) {
        appContext = context.getApplicationContext();
        protoClient.mCallback = this;
        player = new lxAVPlayer(context);
        player.bIFrameTailData = 0;
        player.Interface = this;
        return 0;
    }

    public RtspPlayerController() {

    }

    /**
     * These static accessors are how the anonymous runnables and PollThread reach the outer
     * controller's state.
     */
    public static boolean isPlaying(RtspPlayerController p) {
        return p.playing;
    }

    public static Listener getListener(RtspPlayerController p) {
        return p.listener;
    }

    public static Handler getHandler(RtspPlayerController p) {
        return p.mainHandler;
    }

    public static List getTimestamps(RtspPlayerController p) {
        return p.timestamps;
    }

    public static long getRestartPts(RtspPlayerController p) {
        return p.restartPts;
    }

    public static SdInfo getFrameInfo(RtspPlayerController p) {
        return p.frameInfo;
    }

    public static lxAVPlayer getPlayer(RtspPlayerController p) {
        return p.player;
    }

    public static void setRestartPts(RtspPlayerController p, long v) {
        p.restartPts = v;
    }

    public static void startAvPlayerWithType(RtspPlayerController p, int t) {
        p.startAvPlayer(t);
    }

    public static void resetPlayback(RtspPlayerController p) {
        p.resetState();
    }

    /**
     * Calling stopPoll first means a second onCreate replaces the old thread instead of leaving
     * two running, and the null check that follows then always passes.
     */
    private void startPoll() {
        stopPoll();
        if (this.pollThread == null) {
            this.pollThread = new PollThread();
            this.pollThread.start();
        }
    }

    /**
     * Flags the thread and interrupts it, then forgets it without waiting for it to end.
     */
    private void stopPoll() {
        if (this.pollThread != null) {
            this.pollThread.running = false;
            this.pollThread.interrupt();
            this.pollThread = null;
        }
    }

    @Override // unnamed.BaseController
    public boolean setFullscreen(boolean fullscreen) {
        return false;
    }

    @Override // unnamed.BaseController
    public boolean isFullscreen() {
        return false;
    }

    @Override // unnamed.BaseController
    public boolean onScroll(float dx, float dy) {
        return false;
    }

    @Override // unnamed.BaseController
    public int getType() {
        return 1;
    }

    @Override // unnamed.BaseController
    public StreamKind.Kind getKind() {
        return StreamKind.Kind.Proto;
    }

    @Override // unnamed.BaseController
    public boolean isLive() {
        return false;
    }

    @Override // unnamed.BaseController
    public void onCreate(Bundle bundle) {
        // In this class, stopPoll is called only from startPoll, so the thread keeps running until
        // the next startPoll replaces it.
        startPoll();
    }

    @Override // unnamed.BaseController
    public void onStart() {
    }

    @Override // unnamed.BaseController
    public void onStop() {
    }

    @Override // unnamed.BaseController
    public void onResume() {
    }

    @Override // unnamed.BaseController
    public void onPause() {
    }

    @Override // unnamed.BaseController
    public void onDestroy() {
    }

    @Override // unnamed.BaseController
    public void refresh() {
    }

    @Override // unnamed.BaseController
    public int connect() {
        // The return value comes straight from the protocol client's connect.
        onConnectStart();
        return protoClient.connect();
    }

    @Override // unnamed.BaseController
    public int disconnect() {
        onDisconnectStart();
        // Stopping playback first sets playing to false before the connection drops, so the poll
        // thread will not reopen the player afterward.
        stopPlayback();
        protoClient.disConnect();
        return 0;
    }

    public final void onConnectStart() {

    }

    public final void onDisconnectStart() {

    }

    /**
     * Clears status, recording, full and format on frameInfo, then copies the result so
     * prevFrameInfo matches. It runs when the connection reports Error or Stop.
     */
    public final void resetState() {
        this.frameInfo.clearRecState(false);
        this.prevFrameInfo.copyFrom(this.frameInfo);
    }

    @Override // unnamed.BaseController
    public int takePicture(int type) {
        // type is ignored; the protocol client takes a picture with no arguments.
        return protoClient.takePicture();
    }

    @Override // unnamed.BaseController
    public int record(boolean start) {
        return protoClient.sdRecord(start);
    }

    @Override // unnamed.BaseController
    public int switchCamera(boolean right) {
        // Returns -1 without contacting the device while the protocol client reports no
        // connection.
        if (!isConnected()) {
            return -1;
        }
        return protoClient.SwitchCamera(right);
    }

    @Override // unnamed.BaseController
    public boolean isRecording() {
        return false;
    }

    @Override // unnamed.BaseController
    public int setDataSource(String source) {
        return 0;
    }

    @Override // unnamed.BaseController
    public int startPlayback() {
        // playing is set before the player starts, so a failure reported right away can already be
        // retried by the poll thread.
        this.playing = true;
        startAvPlayer(0);
        return 0;
    }

    @Override // unnamed.BaseController
    public int stopPlayback() {
        this.playing = false;
        stopAvPlayer();
        return 0;
    }

    /**
     * type is only logged. Clearing restartPts cancels any pending reopen, and the Interface is
     * reattached because stopAvPlayer detaches it. The RTSP URL is fetched from the protocol
     * client on every start.
     */
    public final void startAvPlayer(int type) {
        Log.info("lxProtoSdk", "StartAvPly: type:%d", type);
        this.restartPts = 0;
        this.player.Interface = this;
        String url = this.protoClient.rtspUrl(this.appContext);
        this.player.StartPlay(false, lxProtoPro.getRtspProType(), 0, url);
        Objects.toString(this.player.PlayState());
    }

    public final void stopAvPlayer() {
        // Detaches this controller from the player and stops it; startAvPlayer attaches it again.
        this.player.Interface = null;
        Objects.toString(this.player.PlayState());
        // StopPlay runs on a new thread, so the caller returns without waiting for the player to
        // stop.
        new Thread(new Runnable() {
            public void run() {
                RtspPlayerController.getPlayer(RtspPlayerController.this).StopPlay();
                Objects.toString(RtspPlayerController.getPlayer(RtspPlayerController.this).PlayState());
            }
        }).start();
    }

    @Override // unnamed.BaseController
    public int openUrl(String url) {
        return 0;
    }

    @Override // unnamed.BaseController
    public boolean isConnected() {
        return protoClient.bConted();
    }

    @Override // unnamed.BaseController
    public Point getPoint(int x, int y, int type) {
        return null;
    }

    @Override // unnamed.BaseController
    public String getUrl(int index) {
        return null;
    }

    @Override // unnamed.BaseController
    public void setQuality(int quality) {
    }

    @Override // unnamed.BaseController
    public int sendUdp(byte[] data) {
        // Sends the whole array, so data must not be null.
        return protoClient.sendUdp(data, data.length);
    }

    /**
     * When connected, and the player reports Error or Stop with no restart pending, the current
     * time is recorded and the protocol client is asked to restart RTSP. The poll thread reopens
     * the player more than 500 ms later. Example: an Error at 1000 sets restartPts to 1000, an
     * Error at 1200 is ignored, and the reopen comes after 1500. Both branches call rtspRestart;
     * the else branch also sets restartAllowed back to true.
     */
    @Override // com.briviLio.lxAVPlayer.AVPlayerInterface
    public void lgAVPlayerSateCallback(lxAVPlayer lxplayer, lxAVPlayer.Ste ste) {
        if (isConnected() && ((ste == lxAVPlayer.Ste.Error || ste == lxAVPlayer.Ste.Stop) && this.restartPts == 0)) {
            this.restartPts = System.currentTimeMillis();
            if (this.restartAllowed) {
                this.protoClient.rtspRestart();
            } else {
                this.protoClient.rtspRestart();
                this.restartAllowed = true;
                this.restartPts = System.currentTimeMillis();
            }
        }
        if (ste == lxAVPlayer.Ste.Start) {
            this.started = true;
        }
        Log.info("lxProtoSdk", "xAvPlay 状态回调:%8s  reStartAvPlyPts:%d", ste, Long.valueOf(this.restartPts));
        // Locale.ENGLISH keeps the text the same on any device locale, for example "state:Start".
        this.stateText = String.format(Locale.ENGLISH, "state:%s", ste);
        Listener listener = this.listener;
        if (listener != null) {
            // Called directly on the reporting thread, not posted to mainHandler.
            listener.onPlayerState(this, ste);
        }
    }

    @Override // com.briviLio.lxAVPlayer.AVPlayerInterface
    public void lgAVPlayerStreamCallback(lxAVPlayer lxplayer, long timestamp, byte[] data, int type, int width, int height) {
        // Wall-clock arrival time, which is separate from the player's own timestamp that is
        // passed to frameSource.
        long currentTimeMillis = System.currentTimeMillis();
        synchronized (timestamps) {  // 确保线程安全
            this.timestamps.add(currentTimeMillis);  // 将当前时间戳值添加到 timestamps 数组中
        }

        // 调用FrameSource处理视频帧数据
        frameSource.push(timestamp, data, type, width, height);

        // Clears the flag set by the Start state once the first frame after it arrives.
        if (this.started) {
            this.started = false;
        }
    }

    /**
     * Parses with the current connection state, so the four connection-dependent flags read false
     * while disconnected. The parse result is not checked: after short data frameInfo keeps its
     * old values and is still copied to prevFrameInfo.
     */
    @Override // com.briviLio.lxAVPlayer.AVPlayerInterface
    public void lgAVPlayerTailDataCbk(lxAVPlayer lxplayer, byte[] data) {
        // 解析帧信息
        frameInfo.parse(data, this.isConnected());
        // 复制帧信息到之前帧信息
        prevFrameInfo.sameAs(frameInfo);
        prevFrameInfo.copyFrom(frameInfo);
    }

    @Override // com.calvadex.lxProtoPro.Callback
    public void onlxProtoProCntStateCbk(final lxProtoPro lxprotopro, final lxProtoPro.lxProtoProCntState protState) {
        // Runs on the calling thread before the post, so connected and fileListReady are already
        // true when the listener hears about the connection.
        if (protState == lxProtoPro.lxProtoProCntState.Cnted) {
            this.fileListReady = true;
            this.connected = true;
        }
        DeviceSession.current();
        this.mainHandler.post(new Runnable() {
            public void run() {
                ConnState connectState;
                // Error and Stop reset the recorded state and report Dis, Cnted and Data report
                // Ed, and any other state reaches no listener.
                switch (protState) {
                    case Error:
                        // 处理 "Error" 状态的断开连接事件
                        resetPlayback(RtspPlayerController.this);
                        connectState = ConnState.Dis;
                        break;
                    case Stop:
                        resetPlayback(RtspPlayerController.this);
                        connectState = ConnState.Dis;
                        break;
                    case Cnted:
                        // 处理 "Connected" 状态的连接成功事件
                        connectState = ConnState.Ed;
                        break;
                    case Data:
                        connectState = ConnState.Ed;
                        break;
                    default:
                        // 其他情况下为正在连接或未知状态
                        connectState = null;
                        break;
                }

                if (connectState != null && getListener(RtspPlayerController.this) != null) {
                    getListener(RtspPlayerController.this).onConnState(RtspPlayerController.this, connectState);
                }
            }
        });
        DeviceSession.current();
    }

    @Override // com.calvadex.lxProtoPro.Callback
    public void onlxProtoProDevStateCbk(final lxProtoPro lxprotopro, final LxProto.DevState state) {
        // The state object is passed through unchanged and delivered later on the main thread.
        this.mainHandler.post(new Runnable() {
            public void run() {
                if (getListener(RtspPlayerController.this) != null) {
                    getListener(RtspPlayerController.this).onDevState(RtspPlayerController.this, state);
                }
            }
        });
    }

    /**
     * Merges the device's file list into fileEntries, matching items by size and name. Matched
     * entries keep their existing objects. Entries the device no longer lists get onRemoved and
     * are dropped. Unmatched items are added as new entries. The caller's list is changed: each
     * matched item is removed from it. Example: entries [a, b] and list [b, c] give entries [b, c]
     * and leave list as [c].
     */
    @Override // com.calvadex.lxProtoPro.Callback
    public void onlxProtoProFileListCbk(lxProtoPro lxprotopro, List list) {
        if (list == null) return;

        synchronized (fileEntries) {
            List<FileEntry> entriesToRemove = new ArrayList();
            // 筛选要删除的文件条目

            for (FileEntry entry : fileEntries) {
                boolean isFound = false;
                for (LxProto.FileItem item : (List<LxProto.FileItem>) list) {
                    isFound = entry.matches(item.getSize(), item.getName());
                    if (isFound) {
                        // Removing during the for-each is followed at once by break, so the inner
                        // iterator is never advanced after the change.
                        list.remove(item);
                        break;
                    }
                }
                // Removal is deferred to entriesToRemove, because fileEntries is being iterated
                // here.
                if (!isFound) {
                    entriesToRemove.add(entry);
                    entry.onRemoved();
                }
            }
            // 从 fileEntries 中删除筛选出来的文件条目
            if (!entriesToRemove.isEmpty()) {
                fileEntries.removeAll(entriesToRemove);
            }

            // 将列表 list 中剩余的文件项添加到 fileEntries 中
            for (LxProto.FileItem item : (List<LxProto.FileItem>) list) {
                // Only items left in list reach this point, so each new entry is an item that
                // matched no existing one.
                FileEntry newEntry = new FileEntry(item.getSize(), item.getName());
                fileEntries.add(newEntry);
            }
        }

        fileEntries.size();
        list.size();

        // The listener receives the fileEntries list itself, not a copy, and it is read on the
        // main thread outside the synchronized block.
        this.mainHandler.post(new Runnable() {  // 在主线程中执行
            public void run() {
                if (getListener(RtspPlayerController.this) != null) {  // 如果监听器不为空
                    getListener(RtspPlayerController.this).onFileList(RtspPlayerController.this, fileEntries);
                }
            }
        });
    }

    // 下载回调
    @Override // com.calvadex.lxProtoPro.Callback
    public void onlxProtoProDownloadCbk(lxProtoPro lxprotopro, String name, int readBytes, lxProtoPro.lxProtoProCntState state, float percent, int error) {

    }

    @Override // com.calvadex.lxProtoPro.Callback
    public void onlxProtoProRcPhotoCbk(lxProtoPro lxprotopro, byte[] bytes) {
        // The photo bytes are not passed on; the listener only learns that a photo arrived.
        mainHandler.post(new Runnable() {
            public void run() {
                if (getListener(RtspPlayerController.this) != null) {
                    getListener(RtspPlayerController.this).onPhoto(RtspPlayerController.this);
                }
            }
        });
    }

    @Override // com.calvadex.lxProtoPro.Callback
    public void onlxProtoProRcRecordCbk(lxProtoPro lxprotopro, byte[] bytes) {
        // As with photos, the record bytes are not passed on.
        mainHandler.post(new Runnable() {
            public void run() {
                if (getListener(RtspPlayerController.this) != null) {
                    getListener(RtspPlayerController.this).onRecord(RtspPlayerController.this);
                }
            }
        });
    }

    @Override // com.calvadex.lxProtoPro.Callback
    public void onlxProtoProCmdCbk(lxProtoPro lxprotopro, final String line) {
        // A null or empty line is dropped before anything is posted.
        if (TextUtils.isEmpty(line)) {
            return;
        }
        mainHandler.post(new Runnable() {
            public void run() {
                if (getListener(RtspPlayerController.this) != null) {
                    getListener(RtspPlayerController.this).onCmd(RtspPlayerController.this, line);
                }
            }
        });
    }

    @Override // com.calvadex.lxProtoPro.Callback
    public void onlxProtoProUdpCmdCbk(lxProtoPro lxprotopro, final byte[] bytes, final int length) {
        // bytes reaches the listener later on the main thread without a copy, and length is the
        // length to read.
        mainHandler.post(new Runnable() {
            public void run() {
                if (getListener(RtspPlayerController.this) != null) {
                    getListener(RtspPlayerController.this).onUdpCmd(RtspPlayerController.this, bytes, length);
                }
            }
        });
    }

    /**
     * Can be called at any time; callbacks already posted but not yet run will use the new
     * listener.
     */
    public void setListener(Listener l) {
        this.listener = l;
    }
}
