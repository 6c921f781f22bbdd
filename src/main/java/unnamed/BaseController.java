package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * A controller of one kind of device: its link, its video stream and its device files.
 * StreamKind owns the controllers and drives them; RtspPlayerController is the Proto one.
 */
public abstract class BaseController {

    /** Link state as the screens see it: Dis disconnected, Ed connected. */
    public enum ConnState {
        Dis,
        Ed,
    }

    /** A frame queued between the player's thread and the poll thread. */
    public static class FrameData {
        public int frameType;
        public byte[] buffer;
        public int width;
        public int height;
    }

    /** A small queue of frames: when the reader falls behind, the oldest are dropped. */
    public static class FrameSource {
        private static final int MAX_FRAMES = 3;
        private final ArrayDeque<FrameData> frames = new ArrayDeque<>();

        public synchronized void push(long timestamp, byte[] buffer, int frameType, int width, int height) {
            FrameData f = new FrameData();
            f.buffer = buffer;
            f.frameType = frameType;
            f.width = width;
            f.height = height;
            while (frames.size() >= MAX_FRAMES) frames.pollFirst();
            frames.addLast(f);
        }

        public synchronized FrameData poll() {
            return frames.pollFirst();
        }

        public synchronized void clear() {
            frames.clear();
        }
    }

    /** A file on the device's card, matched by size and name. */
    public static class FileEntry {
        public final long size;
        public final String name;
        public boolean removed = false;

        public FileEntry(long size, String name) {
            this.size = size;
            this.name = name;
        }

        public boolean matches(long size, String name) {
            return this.size == size && (this.name == null ? name == null : this.name.equals(name));
        }

        /** Called when the device's list no longer holds this file. */
        public void onRemoved() {
            removed = true;
        }
    }

    /** The session of the device link in this process. */
    public static final class DeviceSession {
        private static final DeviceSession CURRENT = new DeviceSession();

        public static DeviceSession current() {
            return CURRENT;
        }
    }

    public final FrameSource frameSource = new FrameSource();
    public final List<FileEntry> fileEntries = new ArrayList<>();

    public abstract void onLayoutChanged(int left, int top, int right, int bottom);

    public abstract int init(Context context);

    public abstract boolean setFullscreen(boolean fullscreen);

    public abstract boolean isFullscreen();

    public abstract boolean onScroll(float dx, float dy);

    public abstract int getType();

    public abstract StreamKind.Kind getKind();

    public abstract boolean isLive();

    public abstract void onCreate(Bundle bundle);

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDestroy();

    public abstract void refresh();

    public abstract int connect();

    public abstract int disconnect();

    public abstract int takePicture(int type);

    public abstract int record(boolean start);

    public abstract int switchCamera(boolean right);

    public abstract boolean isRecording();

    public abstract int setDataSource(String source);

    public abstract int startPlayback();

    public abstract int stopPlayback();

    public abstract int openUrl(String url);

    public abstract boolean isConnected();

    public abstract Point getPoint(int x, int y, int type);

    public abstract String getUrl(int index);

    public abstract void setQuality(int quality);

    public abstract int sendUdp(byte[] data);

    // ---- Called by the control screen (NewControlActivity) on the link that sends it frames and state ----

    /** Clears the connection-dependent state; the screen calls it when the link comes up. */
    public abstract void resetState();

    /** True for a device whose camera sends its small picture turned on its side. */
    public boolean isPortrait() {
        return false;
    }
}
