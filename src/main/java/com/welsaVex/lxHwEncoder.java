/*
 * Java side of a native video encoder reached through an opaque handle. The constructor creates
 * the native object and fetches the input Surface that callers draw frames into. When an audio
 * path is given, it also starts an AudioPlayer whose format and compressed samples are forwarded
 * to the native side through the DecoderListener methods. The native layer calls back into
 * postError, postHwEncoderSpsPps, postHwEncoderH264 and postHwEncoderStop, which pass results on
 * to the registered callbacks. Every native call is guarded by a non-zero handle, so after release
 * the getters return 0.
 */
package com.welsaVex;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.view.Surface;

import androidx.annotation.Keep;

import java.nio.ByteBuffer;

public class lxHwEncoder implements AudioPlayer.DecoderListener {

    static {
        System.loadLibrary("lxMediaEncoder");
    }

    /**
     * 0 means not created or already destroyed.
     */
    public long nativeHandle = 0;
    public Surface inputSurface = null;

    public AudioPlayer audioDecoder = null;

    public lxHwEncoder(int width, int height, String audioPath, String videoPath) throws Exception {
        boolean noAudio = TextUtils.isEmpty(audioPath);
        // hasAudio reflects only whether a path was given; a later failure to open it simply
        // leaves audioDecoder null.
        nativeHandle = nativeCreate(width, height, videoPath, !noAudio);
        if (nativeHandle == 0) {
            throw new Exception("lxHwEncoder native creation failed.");
        }
        inputSurface = nativeGetInputSurface(nativeHandle);
        if (inputSurface == null) {
            // Frees the native object before throwing, since the caller gets no instance to
            // release.
            nativeDestroy(nativeHandle);
            nativeHandle = 0;
            throw new Exception("Failed to get input surface from native layer.");
        }

        if (!noAudio) {
            audioDecoder = new AudioPlayer();
            int err = audioDecoder.open(audioPath);
            if (err == 0) {
                // From here, onFormat and onData run on the player's thread, not the caller's.
                audioDecoder.start2(this);
            } else {
                audioDecoder = null;
            }
        }
    }

    @Override
    public void onFormat(MediaFormat format) {
        if (nativeHandle != 0) {
            nativeOnAudioFormatReceived(nativeHandle, format);
        }
    }

    @Override
    public void onData(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        // Empty samples are skipped; AudioPlayer always sends offset 0.
        if (nativeHandle != 0 && info.size > 0) {
            nativeOnAudioDataReceived(nativeHandle, buffer, info.offset, info.size, info.presentationTimeUs, info.flags);
        }
    }

    public int addEncoderCount() {
        if (nativeHandle != 0) {
            return nativeAddEncoderCount(nativeHandle);
        }
        return 0;
    }

    public void release() {
        if (audioDecoder != null) {
            // The audio thread is joined before the handle is destroyed, so sample forwarding has
            // finished first.
            audioDecoder.stop();
            audioDecoder = null;
        }
        if (nativeHandle != 0) {
            nativeDestroy(nativeHandle);
            nativeHandle = 0;
        }

        inputSurface = null;
    }

    public int getEncoderCount() {
        return nativeHandle != 0 ? nativeGetEncoderCount(nativeHandle) : 0;
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    public long getRecordingTime() {
        return nativeHandle != 0 ? nativeRecTms(nativeHandle) : 0;
    }

    public int getRecordState() {
        return nativeHandle != 0 ? nativeGetRecordState(nativeHandle) : 0;
    }



//<*-----------------------------native----------------------------------------

    private native long nativeCreate(int width, int height, String videoPath, boolean hasAudio);

    private native int nativeAddEncoderCount(long handle);

    private native void nativeSetEncoderCount(long handle, int count);

    private native void nativeDestroy(long handle);

    private native int nativeGetEncoderCount(long handle);

    private native Surface nativeGetInputSurface(long handle);

    private native void nativeEndOfInputStream(long handle);

    private native long nativeRecTms(long handle);

    private native int nativeGetRecordState(long handle);

    private native void nativeOnAudioFormatReceived(long handle, MediaFormat format);

    private native void nativeOnAudioDataReceived(long handle,
                                                  ByteBuffer data, int offset, int size, long presentationTimeUs, int flags);


//----------------------------native-----------------------------------------*>

// <********************回调****************************
    @Keep
    // 编码错误
    public void postError() {
        // Called from native code when encoding fails; with no errorCallback set, the error is
        // dropped.
        if (errorCallback != null) {
            errorCallback.lxHwEncoderErrorCbk(this);
        }
    }

    @Keep
    public interface ErrCallback {
        void lxHwEncoderErrorCbk(lxHwEncoder encoder);
    }

    public ErrCallback errorCallback = null;

//////////---------------------------------------------------------------------
    @Keep
    public void postHwEncoderSpsPps(byte[] sps, byte[] pps, int sps_length, int pps_length) {
        // Called from native code with the stream's parameter sets; with no callback set, they are
        // dropped.
        if (callback != null) {
            callback.lgHwEncoderSpsPps(sps, pps, sps_length, pps_length);
        }
    }
    /**
     * Called from native code for each encoded frame; is_sync is passed through unchanged.
     */
    @Keep
    public void postHwEncoderH264(byte[] h264bytes, long presentationTimeUs, int is_sync) {
        if (callback != null) {
            callback.lgHwEncoderH264(h264bytes, presentationTimeUs, is_sync);
        }
    }
    @Keep
    public void postHwEncoderStop() {
        if (callback != null) {
            callback.lgHwEncoderStop();
        }
    }// <--------------------------------------------------------------------

    /**
     * Receives the native encoder's output; while null, the post methods drop everything.
     */
    public HwEncoderCallback callback = null;

    @Keep
    public interface HwEncoderCallback {
        void lgHwEncoderSpsPps(byte[] sps, byte[] pps, int sps_length, int pps_length);

        void lgHwEncoderH264(byte[] h264bytes, long presentationTimeUs, int is_sync);

        void lgHwEncoderStop();

    }
// --------------------回调----------------------------*>
}
