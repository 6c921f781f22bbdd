/*
 * Checks the video path from a DroneStandIn through the player held by RtspPlayerController to
 * StreamKind's frame callback. setUp starts the drone and StreamKind, installs a callback that
 * gathers frames into a shared list, and waits until the stream is ready. tearDown clears the
 * player handle and the callback, stops the drone and waits for the link to drop. One test keeps
 * the handle at 0 and expects StartPlay to return -1 with no frames, while the other sets it to 1
 * and expects a 640 by 360 frame that decodes into a bitmap.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.Looper;

import com.briviLio.lxAVPlayer;
import com.briviLio.lxPro;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import drone.DroneStandIn;

/** Video from the stand-in drone's camera through the player to StreamKind's frame callback. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    private DroneStandIn drone;
    private StreamKind kind;
    private lxAVPlayer player;
    /**
     * Frames may be added from a thread other than the test's, and the test thread reads this list
     * while polling in waitFor.
     */
    private final List<lxPro.lgFrameInFo> frames = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        drone = DroneStandIn.start(data -> null);
        kind = StreamKind.getInstance();
        // A link left up by an earlier test's drone: bring it up again.
        if (kind.getLinkInfo().toString().endsWith("Ed") && !kind.isConnected()) RtspPlayerController.INSTANCE.connect();
        kind.start();
        player = RtspPlayerController.INSTANCE.player;
        kind.frameCallback = new StreamKind.FrameCallback() {
            @Override
            public void onFrame(BaseController link, lxPro.lgFrameInFo frame) {
                frames.add(frame);
            }

            @Override
            public void onDetectResult(int code, Tracker.Box box) {
            }
        };
        waitFor(kind::isStreamReady);
    }

    @After
    public void tearDown() throws Exception {
        // Puts the handle back to 0, because the player comes from the shared
        // RtspPlayerController.INSTANCE and the licence test asserts 0 at its start.
        ReflectionHelpers.setField(player, "nativePlayer", 0L);
        kind.frameCallback = null;
        drone.stop();
        // The app must see the link drop before the next test's drone comes up.
        waitFor(() -> kind.getLinkInfo().toString().endsWith("Dis"));
    }

    @Test
    public void withoutTheLicenceKeyThePlayerRefusesAndNoFrameArrives() throws Exception {
        assertEquals(0, player.getLgPl());
        kind.startVideo();
        assertEquals(-1, player.StartPlay("rtsp://127.0.0.1"));
        // The real sleep lets background threads run, and idling advances the Robolectric main
        // looper, so a frame from either source would have arrived before the checks below.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(frames.isEmpty());
        assertEquals(0, drone.framesSent());
    }

    @Test
    public void withATestHandleCameraFramesReachTheScreenCallbackAsJpeg() throws Exception {
        ReflectionHelpers.setField(player, "nativePlayer", 1L); // a handle only tests set
        kind.startVideo();
        waitFor(() -> !frames.isEmpty());
        lxPro.lgFrameInFo f = frames.get(0);
        assertEquals(1, f.FrameType);
        assertEquals(640, f.W);
        assertEquals(360, f.H);
        assertEquals(640, BitmapFactory.decodeByteArray(f.FrameBuf, 0, f.FrameBuf.length).getWidth());
        // Leaving the screen stops the player, not only its callbacks.
        kind.stopVideo();
        waitFor(() -> player.PlayState() == lxAVPlayer.Ste.Stop);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times, each round a 20 ms real sleep plus 20 ms of main-looper time
        // (about 10 s of wall time in all), and stops as soon as done holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Checking once more after the loop makes a timeout fail the test instead of returning
        // silently.
        assertTrue(done.getAsBoolean());
    }
}
