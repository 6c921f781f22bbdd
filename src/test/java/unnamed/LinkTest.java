package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvadex.lxProtoPro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import drone.DroneStandIn;

/** The device link against the stand-in drone on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {

    @Test
    public void linkConnectsFollowsTheDroneAndDrops() throws Exception {
        DroneStandIn drone = DroneStandIn.start(data -> data); // a flight part that echoes the control bytes
        RtspPlayerController c = RtspPlayerController.INSTANCE;
        RtspPlayerController.Listener kindListener = null;
        try {
            List<BaseController.ConnState> states = new CopyOnWriteArrayList<>();
            StreamKind kind = StreamKind.getInstance();
            kind.addListener(new StreamKind.StreamListener() {
                @Override
                public void onStreamModeChanged(StreamKind.Kind k) {
                }

                @Override
                public void onConnStateChanged(BaseController b, BaseController.ConnState s) {
                    states.add(s);
                }
            });
            // Connected, device state arriving, pull permission asked for and granted.
            waitFor(() -> states.contains(BaseController.ConnState.Ed) && kind.isStreamReady()
                    && kind.getStreamState() == 1 && lxProtoPro.getInstance().hasDevPermis() == 1);
            assertEquals("127.0.0.1", lxProtoPro.getHostIpAddr());
            assertEquals(1, drone.pullPermis());

            // The controller's events as StreamKind receives them.
            List<String> events = new CopyOnWriteArrayList<>();
            kindListener = c.listener;
            RtspPlayerController.Listener inner = kindListener;
            c.setListener((RtspPlayerController.Listener) Proxy.newProxyInstance(inner.getClass().getClassLoader(),
                    new Class<?>[]{RtspPlayerController.Listener.class}, (p, m, a) -> {
                        events.add(m.getName());
                        return m.invoke(inner, a);
                    }));
            // Card recording: TCP control out, the drone's state and its UDP 0x12 back.
            assertTrue(c.record(true) > 0);
            waitFor(() -> drone.recording() && events.contains("onRecord"));
            // Control bytes over UDP, the flight part's FLYINFO answer back.
            assertTrue(kind.send(new byte[]{(byte) 0xA5, 1, 2, 3, 0x5A}) > 0);
            waitFor(() -> drone.udpReceived() == 1 && events.contains("onUdpCmd"));

            drone.stop();
            waitFor(() -> states.get(states.size() - 1) == BaseController.ConnState.Dis && !kind.isStreamReady());
        } finally {
            drone.stop();
            if (kindListener != null) c.setListener(kindListener);
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }
}
