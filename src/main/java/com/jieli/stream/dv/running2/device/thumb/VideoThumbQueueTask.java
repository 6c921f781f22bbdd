/*
 * Runs thumbnail requests one at a time on its own thread: add enqueues, run takes each request
 * and hands it to the callback. When the callback returns true, the thread waits on the queue's
 * monitor until wake or stopRunning notifies it. A request whose list is null ends the loop, and
 * the queue is cleared on exit.
 */
package com.jieli.stream.dv.running2.device.thumb;

import com.jieli.stream.dv.running2.util.Dbug;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * <p>视频缩略图请求队列任务</p>
 */
public final class VideoThumbQueueTask extends Thread {
    private String tag = VideoThumbQueueTask.class.getSimpleName();
    private final BlockingQueue<ThumbRequest> queue = new LinkedBlockingQueue<>();
    private volatile boolean isRunning = false;
    private boolean isWaiting = false;
    private RequestCallback<ThumbRequest> requestCallback;

    public VideoThumbQueueTask(RequestCallback<ThumbRequest> requestCallback) {
        this.requestCallback = requestCallback;
    }

    public void add(ThumbRequest request) {
        Dbug.i(tag, "VideoThumbTask size=" + queue.size() + ", isWaiting=" + isWaiting);
        boolean ret = queue.add(request);
        Dbug.w(tag, "VideoThumbTask size=" + queue.size() + ", ret=" + ret + ", isWaiting=" + isWaiting);
    }

    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public void run() {
        isRunning = true;
        Dbug.i(tag, "VideoThumbTask running...");
        while (isRunning) {
            try {
                // Taken outside the monitor, so wake() does not block while the queue is empty.
                ThumbRequest thumbRequest = queue.take();
                synchronized (queue) {
                    // A request without a list is the stop signal
                    if (thumbRequest.list == null) {
                        break;
                    }
                    // A true result parks this thread before the next take, so later requests stay
                    // queued until wake; false goes straight on.
                    if (requestCallback != null && requestCallback.onRequest(thumbRequest)) {
                        Dbug.i(tag, "Wait...");
                        isWaiting = true;
                        queue.wait();
                        isWaiting = false;
                    }
                }
            } catch (InterruptedException e) {
                e.getLocalizedMessage();
            }
        }
        Dbug.i(tag, "VideoThumbTask stopping...");
        queue.clear();
    }

    public void stopRunning() {
        isRunning = false;
        // Clearing the flag alone would not free a thread blocked in take, so a null-list request
        // is queued to unblock it, and notifyAll frees one parked in wait.
        add(new ThumbRequest(null, null));
        synchronized (queue) {
            queue.notifyAll();
        }
    }

    public void wake() {
        synchronized (queue) {
            queue.notify();
        }
    }
}
