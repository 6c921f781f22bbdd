/*
 * Wraps a native media player handle: the constructor reads a signing key from the app's manifest
 * meta-data and creates the handle, and each control method passes that handle to a native
 * function. Frame, state and tail-data events enter through the private ...Cbk methods. These post
 * Messages to a MyHandler bound to the Looper of the thread that built the player, so the listener
 * in Interface is called on that thread. Video messages carry a per-frame counter that the handler
 * uses to drop repeated JPEG/YUV deliveries. lgAvRelease ends use of the object: it clears the
 * listener, frees the handle and leaves it 0.
 */
package com.briviLio;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.nio.IntBuffer;

import unnamed.HexLogger;

//播放器视频,音频解码
public class lxAVPlayer {
    private static final String TAG = "lxAVPlayer";
    /**
     * These are the Message what codes posted to MyHandler: the first four pick the stream Type
     * given to the listener, 5 carries a player state and 6 carries tail bytes.
     */
    public static final int eAVPlayerStreamJpeg = 1;   //视频格式数据
    public static final int eAVPlayerStreamYuv = 2;    //视频格式数据
    public static final int eAVPlayerStreamNv12 = 3;   //视频格式数据
    public static final int eAVPlayerStreamOther = 4;
    public static final int eAVPlayerSate = 5;    //播放状态
    public static final int eAVPlayerTailDataCbk = 6;    //尾部非帧数据回调

    /**
     * Listener for posted events; Type is 0 for JPEG, 1 for YUV, 2 for NV12 and 3 for any other
     * frame format, and width and height come from the message's arg1 and arg2.
     */
    public interface AVPlayerInterface {
        void lgAVPlayerStreamCallback(lxAVPlayer Player, long stamp, byte[] data, int Type, int width, int height);
        void lgAVPlayerSateCallback(lxAVPlayer Player, Ste ste);
        void lgAVPlayerTailDataCbk(lxAVPlayer Player, byte[] data);
    }

    /**
     * int val Status
     *
     */
    public enum Ste {Nil, Error, Open, Start, Pause, Stop}

    public AVPlayerInterface Interface = null;
    private long nativePlayer = 0;
    public byte Volume = 100;
    public int bIFrameTailData = 0;

    public static Ste getState(int val)   //返回播放器 状态
    {
        return getSte(val);
    }

    /**
     * Returns this app's manifest meta-data string for pKey, or null when there is no meta-data
     * bundle, the key is absent or the package lookup fails; API 33 and later need the
     * flags-object overload.
     */
    public static String getInfo(final Context pCon, final String pKey) {
        try {
            PackageManager packageManager = pCon.getPackageManager();
            ApplicationInfo applicationInfo;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                applicationInfo = packageManager.getApplicationInfo(pCon.getPackageName(), PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA));
            } else {
                applicationInfo = packageManager.getApplicationInfo(pCon.getPackageName(), PackageManager.GET_META_DATA);
            }
            return applicationInfo.metaData != null ? applicationInfo.metaData.getString(pKey) : null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Maps a native status int to Ste by index and clamps values out of range: -3 gives Nil, 3
     * gives Start and 9 gives Stop.
     */
    private static Ste getSte(int val) {
        Ste[] stes = {Ste.Nil, Ste.Error, Ste.Open, Ste.Start, Ste.Pause, Ste.Stop};
        if (val < 0)
            val = 0;
        else if (val >= stes.length)
            val = stes.length - 1;
        return stes[val];
    }

    /**
     * Holds the player through a weak reference, so queued messages don't keep it reachable; once
     * the player is collected, its messages are dropped.
     */
    public static class MyHandler extends Handler {
        private WeakReference<lxAVPlayer> PlayObj = null;

        private MyHandler(lxAVPlayer vObj) {
            this.PlayObj = new WeakReference<lxAVPlayer>(vObj);
        }

        private static final String elxLongKey = "elxLongKey";
        private static final String elxBufKey = "elxBufKey";
        /**
         * Frame counter of the last JPEG/YUV message delivered; -1 lets the first message through,
         * whether its count is 1 or 0.
         */
        private int lastFrameCount = -1;

        @Override
        public void handleMessage(Message pMsg) {
            super.handleMessage(pMsg);

            lxAVPlayer Obj = PlayObj.get();
            if (null == Obj || null == pMsg) {
                return;
            }
            final Bundle vBundle = pMsg.getData();

            // Messages from lgAVplayerHandlerSendMessage carry the stamp and frame count; messages
            // from lxSendMessage don't, so both read as 0.
            final long stamp = vBundle != null ? vBundle.getLong("lxAVPlayer") : 0;
            final int vFrameCount = vBundle != null ? vBundle.getInt("lgPlayerInt") : 0;

            final int method = pMsg.what;
            // 同一帧计数的 JPEG/YUV 消息只回调一次
            if (lxAVPlayer.eAVPlayerStreamJpeg == method || lxAVPlayer.eAVPlayerStreamYuv == method) {
                // For example, two JPEG messages sent through lxSendMessage both read count 0, so
                // only the first reaches the listener.
                if (lastFrameCount == vFrameCount) {
                    return;
                } else {
                    lastFrameCount = vFrameCount;
                }
            }

            // Interface is read for each message, so clearing it, as lgAvRelease does, silences
            // messages still waiting in the queue.
            if (Obj.Interface != null) {
                switch (method) {
                    case eAVPlayerStreamJpeg:
                        Obj.Interface.lgAVPlayerStreamCallback(Obj, stamp, (byte[]) pMsg.obj, 0, pMsg.arg1, pMsg.arg2);
                        break;
                    case eAVPlayerStreamYuv:
                        Obj.Interface.lgAVPlayerStreamCallback(Obj, stamp, (byte[]) pMsg.obj, 1, pMsg.arg1, pMsg.arg2);
                        break;
                    case eAVPlayerStreamNv12:
                        Obj.Interface.lgAVPlayerStreamCallback(Obj, stamp, (byte[]) pMsg.obj, 2, pMsg.arg1, pMsg.arg2);
                        break;
                    case eAVPlayerStreamOther:
                        Obj.Interface.lgAVPlayerStreamCallback(Obj, stamp, (byte[]) pMsg.obj, 3, pMsg.arg1, pMsg.arg2);
                        break;
                    case eAVPlayerSate:
                        // arg1 holds the raw native status, which getState clamps into Ste.
                        Obj.Interface.lgAVPlayerSateCallback(Obj, getState(pMsg.arg1));
                        break;
                    case eAVPlayerTailDataCbk:
                        Obj.Interface.lgAVPlayerTailDataCbk(Obj, (byte[]) pMsg.obj);
                        break;


                    default:
                        break;
                }
            }
        }

        /**
         * Only what, arg1, arg2 and obj reach the listener; no stamp or frame count is set, so
         * handleMessage reads both as 0.
         */
        public void lxSendMessage(int what, int arg1, int arg2, Object obj, byte[] dat) {
            Message pMsg = new Message(); // 每次消息时,需要new
            pMsg.what = what;
            pMsg.arg1 = arg1;
            pMsg.arg2 = arg2;
            pMsg.obj = obj;
            final Bundle bundle = new Bundle();
            if (dat != null && dat.length > 0) {
                bundle.putByteArray(elxBufKey, dat);
            }

            pMsg.setData(bundle);

            this.sendMessage(pMsg);
        }
    }

    /**
     * Builds the message that handleMessage expects: width/height or status in arg1/arg2, the
     * frame bytes in obj, and pts plus frameCount in the data bundle under the keys read back
     * there.
     */
    private void lgAVplayerHandlerSendMessage(int what, int arg1, int arg2, long pts, Object obj, byte[] bytes, int frameCount) {
        final Message pMsg = new Message(); // 每次消息时,需要new
        pMsg.what = what;
        pMsg.arg1 = arg1;
        pMsg.arg2 = arg2;
        pMsg.obj = obj;

        if (bytes != null && bytes.length > 0) {
            final Bundle vBundle = new Bundle();
            vBundle.putByteArray("byte[]", bytes);
            pMsg.setData(vBundle);
        }

        final Bundle vBundle = new Bundle();
        vBundle.putLong("lxAVPlayer", pts);
        vBundle.putInt("lgPlayerInt", frameCount);

        pMsg.setData(vBundle);
        mHandler.sendMessage(pMsg);
    }

    /**
     * Posts the native status in pos, which reaches lgAVPlayerSateCallback on the handler's
     * thread.
     */
    private void lxAVPlayerSateCbk(int pos) {                  //播放器流的状态
        lgAVplayerHandlerSendMessage(lxAVPlayer.eAVPlayerSate, pos, 0, 0, null, null, 0);
        GetWidth();
        GetHeight();
        GetCurTimeMs();    //获取当前播放时间
        GetDurTimeMs();   //获取文件长度时间
    }

    /**
     * Goes up by one for each non-null frame, so each frame from lxAVPlayerStreamCbk gets its own
     * count for the handler's duplicate check.
     */
    private int mFcount = 0;

    private void lxAVPlayerStreamCbk(long stamp, byte[] vstrean, int type, int w, int h) {    //播放器帧流 回调
        if (vstrean == null)
            return;
        mFcount++;
        // Type codes 0, 1 and 2 select JPEG, YUV and NV12; any other code is posted as Other.
        if (0 == type) {
            // Removing JPEG messages still in the queue first means a slow receiver gets only the
            // newest JPEG frame instead of a backlog.
            mHandler.removeMessages(lxAVPlayer.eAVPlayerStreamJpeg);
            lgAVplayerHandlerSendMessage(lxAVPlayer.eAVPlayerStreamJpeg, w, h, stamp, vstrean, null, mFcount);
        } else if (1 == type) {
            lgAVplayerHandlerSendMessage(lxAVPlayer.eAVPlayerStreamYuv, w, h, stamp, vstrean, null, mFcount);
        }//NV12
        else if (2 == type) {
            lgAVplayerHandlerSendMessage(lxAVPlayer.eAVPlayerStreamNv12, w, h, stamp, vstrean, null, mFcount);
        } else {
            lgAVplayerHandlerSendMessage(lxAVPlayer.eAVPlayerStreamOther, w, h, stamp, vstrean, null, mFcount);
        }
    }

    private void lxAVPlayerTailDataCbk(byte[] tailBytes) {
        if (tailBytes == null)
            return;
        // The tail bytes are logged in hex, then posted in obj for lgAVPlayerTailDataCbk.
        HexLogger.logHex("数据", true, tailBytes, tailBytes.length);
        lgAVplayerHandlerSendMessage(eAVPlayerTailDataCbk, 0, 0, 0, tailBytes, null, 0);
    }

    // 初始化播放器
    public lxAVPlayer(Context pCon) {
        //获取签名
        String pkeyValue = lxAVPlayer.getInfo(pCon, "LXLIB_SIGKEY");
        // mHandler is a field initializer, so it already exists here even though it is declared
        // below; the key is null when the meta-data entry is missing.
        this.nativePlayer = ntvPlayInit(pkeyValue);
    }

    /**
     * The no-argument Handler constructor binds to the current thread's Looper, so the player must
     * be built on a thread that has one, such as the main thread.
     */
    private MyHandler mHandler = new MyHandler(this);

    public long getLgPl() {
        return nativePlayer;
    }

    //开始播放
    public int StartPlay(String pUrl) {
        // Defaults are: play at once, pos -1 and speed 0.
        return ntvStartPlay(nativePlayer, true, -1, 0, pUrl);
    }

    public int StartPlay(int pos, String pUrl) {
        return ntvStartPlay(nativePlayer, true, pos, 0, pUrl);
    }

    public int StartPlay(boolean vPlay, int pos, String pUrl) {
        return ntvStartPlay(nativePlayer, vPlay, pos, 0, pUrl);
    }

    public int StartPlay(boolean vPlay, int pos, int speed, String pUrl) {
        return ntvStartPlay(nativePlayer, vPlay, pos, speed, pUrl);
    }

    public boolean bUpdateTms() {
        // A native result of 1 means true; any other value means false.
        return 1 == ntvbUpdateTms(nativePlayer);
    }

    public void SeekTimeMs(double msTime) {
        ntvSeekTimeMs(nativePlayer, msTime);
    }

    public void StopPlay() {
        ntvStopPlay(nativePlayer);
    }

    public void PausePlay() {
        ntvPausePlay(nativePlayer);
    }

    public void ContinuePlay() {
        ntvContinuePlay(nativePlayer);
    }

    public int GetWidth() {
        return ntvGetWidth(nativePlayer);
    }

    public int GetHeight() {
        return ntvGetHeight(nativePlayer);
    }

    /**
     * Clearing Interface first keeps messages already queued from reaching the listener after
     * release; the handle is then set to 0.
     */
    public void lgAvRelease() {
        Interface = null;
        ntvPlayRelease(nativePlayer);
        nativePlayer = 0;
    }

    public long GetCurTimeMs() {
        return ntvGetCurTimeMs(nativePlayer);
    }

    public long GetDurTimeMs() {
        return ntvGetDurTimeMs(nativePlayer);
    }

    public int GetRotate() {
        return ntvGetRotate(nativePlayer);
    }


    public Ste PlayState() {
        // Clamps the native status the same way as the state messages.
        return getSte(ntvPlayState(nativePlayer));
    }

    //创建缩略图
    public void CreateThumBitmap(byte[] vData, int w, int h, String vFile) {        //保存一张缩略图
        // Null data or a width or height below 1 returns without saving anything.
        if ((null == vData) || (w < 1) || (h < 1))
            return;

        // The converter gives one ARGB int per pixel, which copyPixelsFromBuffer copies into the w
        // x h bitmap; a null result stops here.
        int[] vLxColor = ntvYuv420ToArbg32(vData, w, h);
        if (null == vLxColor)
            return;

        Bitmap vBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        vBitmap.copyPixelsFromBuffer(IntBuffer.wrap(vLxColor));

        // The whole-number divisor shrinks by steps of 480 rows: height 1080 gives 2, so 1920x1080
        // becomes 960x540, while any height under 960 gives 1 and keeps full size.
        int vDiv = Math.max(vBitmap.getHeight() / 480, 1);
        Bitmap bitmap = Bitmap.createScaledBitmap(vBitmap, vBitmap.getWidth() / vDiv, vBitmap.getHeight() / vDiv, true);
        HexLogger.saveBitmap(bitmap, vFile);
    }

    public native int[] ntvYuv420ToArbg32(byte[] YuvDat, int w, int h);

    private native long ntvPlayInit(String key);

    private native void ntvPlayRelease(long Play);

    private native int ntvStartPlay(long Play, boolean bPlay, int pos, int speed, String pPath);

    private native int ntvbUpdateTms(long Play);

    private native int ntvGetWidth(long Play);

    private native int ntvGetHeight(long Play);

    private native long ntvGetCurTimeMs(long Play);

    private native long ntvGetDurTimeMs(long Play);

    private native int ntvGetRotate(long Play);

    private native void ntvStopPlay(long Play);

    private native void ntvSeekTimeMs(long Play, double SeekMs);

    private native void ntvPausePlay(long Play);

    private native void ntvContinuePlay(long Play);

    private native int ntvPlayState(long Play);    // int val Status

    static {
        // Loads lxffmpeg, then lxAVPlayer; a load failure is swallowed, so it shows up only as an
        // UnsatisfiedLinkError when a native method is first called.
        try {
            System.loadLibrary("lxffmpeg");
            System.loadLibrary("lxAVPlayer");
        } catch (UnsatisfiedLinkError ignored) {
        }
    }
}
