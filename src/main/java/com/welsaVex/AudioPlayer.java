/*
 * Decodes track 0 of an audio file with MediaExtractor and MediaCodec and plays the PCM through
 * AudioTrack on a worker thread. Each compressed sample is also handed, with its timestamp, to a
 * DecoderListener. The order of calls is open, then start2, which runs playLoop on a new thread,
 * then stop, which sets a flag and joins that thread. With loop set, the extractor rewinds at end
 * of file and timeOffset keeps timestamps rising, so only stop ends playback. playLoop releases
 * the codec and extractor when it exits, so open must be called again before another start2.
 */
package com.welsaVex;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioPlayer {
    public MediaExtractor extractor;
    public MediaCodec codec;
    public MediaFormat format;

    /**
     * While true, playLoop ends only through stop or a failed rewind.
     */
    public boolean loop = true;
    /**
     * Added to each sample time so timestamps passed on keep increasing across repeats of the
     * file.
     */
    public long timeOffset = 0;
    public long sampleTime = 0;

    public DecoderListener listener = null;

    public int sampleRate = 0;
    public int channelCount = 0;
    public long durationUs = 0;

    /**
     * 0 when idle or finished, 1 once start2 has run, 2 while playLoop is running.
     */
    public int state = 0;

    public Thread thread = null;
    /**
     * Written by the caller's thread and read by the playback thread, hence volatile.
     */
    public volatile boolean stopRequested = false;

    /**
     * Returns 0 on success, -1 for a null path, -2 when track 0 is not audio and -3 when the file
     * cannot be read or the decoder cannot be set up for it.
     */
    public int open(String filePath) {
        if (filePath == null)
            return -1;

        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(filePath);
            // Only track 0 is examined, so a file whose audio is on another track returns -2.
            format = extractor.getTrackFormat(0);
            String mime = format.getString(MediaFormat.KEY_MIME);

            if (mime == null || !mime.startsWith("audio/")) {
                extractor.release();
                extractor = null;
                return -2;
            }

            extractor.selectTrack(0);
            // Fills sampleRate and channelCount, which playLoop needs to build the AudioTrack.
            readAudioFormat(format);
            codec = MediaCodec.createDecoderByType(mime);
            codec.configure(format, null, null, 0);
            codec.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            if (codec != null) {
                codec.release();
                codec = null;
            }
            if (extractor != null) {
                extractor.release();
                extractor = null;
            }
            return -3;
        }

        return 0;
    }

    /**
     * Always sends the format stored by open; playLoop passes that same object.
     */
    public final void notifyFormat(MediaFormat format) {
        if (listener != null) {
            listener.onFormat(this.format);
        }
    }

    /**
     * The buffer is reused for every sample, so a listener must take the bytes before returning.
     */
    public final void notifyData(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        if (listener != null) {
            listener.onData(buffer, info);
        }
    }

    public final void readAudioFormat(MediaFormat format) {
        if (format == null)
            return;

        String mime = format.getString(MediaFormat.KEY_MIME);

        if (!mime.startsWith("audio/")) {
            return;
        }

        // MediaFormat getters throw when a key is absent; open() then returns -3.
        sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        durationUs = format.getLong(MediaFormat.KEY_DURATION);

        return;
    }


    /**
     * Returns -1 unless open succeeded. The listener is stored before the thread starts so it
     * receives the first format callback.
     */
    public int start2(DecoderListener listener) {
        if (codec == null)
            return -1;

        this.listener = listener;
        state = 1; // playing
        stopRequested = false;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                playLoop();
            }
        });
        thread.start();
        return 0;
    }

    /**
     * The join waits until playLoop has released its resources; the listener is cleared only
     * afterwards. With no thread started, this just clears the listener.
     */
    public void stop() {
        stopRequested = true;
        if (thread != null) {
            thread.interrupt();
            try {
                thread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        listener = null;
    }

    public final void playLoop() {
        state = 2; // loop playing
        timeOffset = 0;
        sampleTime = 0;

        // Any channel count other than 2 is played as mono; for example, 6 channels give
        // CHANNEL_OUT_MONO.
        int channelConfig = (channelCount == 2)? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO; // 2: STEREO 1: MONO
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);

        audioTrack.play();
        // A single 1 MiB buffer is reused for the listener copy, so a sample larger than that
        // makes put throw.
        ByteBuffer sampleBuffer = ByteBuffer.allocateDirect(1024 * 1024);
        MediaFormat outputFormat;
        MediaCodec.BufferInfo outputBufferInfo = new MediaCodec.BufferInfo();

        MediaCodec.BufferInfo callbackInfo = new MediaCodec.BufferInfo();
        this.notifyFormat(this.format); // callback

        // Legacy buffer arrays, indexed by buffer id; the output array is refetched when the
        // decoder reports INFO_OUTPUT_BUFFERS_CHANGED.
        ByteBuffer[] inputBuffers = codec.getInputBuffers();
        ByteBuffer[] outputBuffers = codec.getOutputBuffers();

        // Start playing...
        while (!stopRequested) {
            // Feed data to the decoder.
            int inputBufferId = codec.dequeueInputBuffer(5000);
            // With no input buffer free the feeding is skipped, but the output below is still
            // drained, so the decoder frees its buffers and end of stream is seen.
            if (inputBufferId >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferId];
                int sampleSize = extractor.readSampleData(inputBuffer, 0);

                if (sampleSize < 0) {
                    if (loop) {
                        // For example, with the last sample at 9,976,000 µs, the offset grows by
                        // 9,999,219, so the first sample of the next pass is stamped 9,999,219.
                        timeOffset += (sampleTime + 23219);
                        extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        sampleSize = extractor.readSampleData(inputBuffer, 0);
                    }
                }

                // Still negative when loop is off or the rewound read failed; an empty
                // end-of-stream buffer then tells the decoder no more input follows.
                if (sampleSize < 0) {
                    // 音频播放结束
                    inputBuffer.capacity();
                    codec.queueInputBuffer(inputBufferId, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    sampleTime = extractor.getSampleTime();
                    long queue_sampleTime = timeOffset + sampleTime;
                    sampleBuffer.clear();
                    // Copying moves the input buffer's position to its end, which is why it is
                    // rewound to 0 before queuing.
                    byte[] sample = new byte[sampleSize];
                    inputBuffer.get(sample);
                    sampleBuffer.put(sample);
                    // sampleBuffer is not flipped, so the listener must read it by this offset 0
                    // and size.
                    callbackInfo.set(0, sampleSize, queue_sampleTime, 0);
                    this.notifyData(sampleBuffer, callbackInfo);
                    inputBuffer.position(0);
                    codec.queueInputBuffer(inputBufferId, 0, sampleSize, queue_sampleTime, 0);

                    extractor.advance();
                }
            }

            //----------------------------------------------------------------------------

            int outputBufferId = codec.dequeueOutputBuffer(outputBufferInfo, 5000);
            switch (outputBufferId) {
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    outputBuffers = codec.getOutputBuffers();
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    // Playback:  Subsequent data will conform to new format.
                    outputFormat = codec.getOutputFormat();
                    // Follows the decoder's reported output rate when it differs from the rate
                    // read from the track.
                    audioTrack.setPlaybackRate(outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE));
                    break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    break;
                default: {
                    ByteBuffer outputBuffer = outputBuffers[outputBufferId];
                    if (outputBufferInfo.size > 0) {
                        outputBuffer.position(outputBufferInfo.offset);
                        outputBuffer.limit(outputBufferInfo.offset + outputBufferInfo.size);
                        // A blocking write paces the loop at playback speed.
                        audioTrack.write(outputBuffer, outputBufferInfo.size, AudioTrack.WRITE_BLOCKING);
                    }
                    outputBuffer.clear();
                    codec.releaseOutputBuffer(outputBufferId, false);
                }
            }

            //----------------------------------------------------------------------------

            if ((outputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                // All decoded frames have been rendered, we can stop playing now
                break;
            }

        }

        // Clearing codec makes a later start2 return -1 until open runs again.
        audioTrack.stop();
        audioTrack.release();
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        state = 0;
    }

    public interface DecoderListener {
        void onFormat(MediaFormat format);
        void onData(ByteBuffer buffer, MediaCodec.BufferInfo info);
    }
}
