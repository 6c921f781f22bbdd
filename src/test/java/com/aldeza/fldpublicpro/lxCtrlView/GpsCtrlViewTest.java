/*
 * Builds the control view the way the flight screen does, with a recording proxy as its callback,
 * and checks the GPS panel's buttons, the timed take-off key and the two sticks. The proxy turns
 * each callback into a string in calls and answers boolean callbacks with their second argument,
 * which lets the record request be accepted. setUp clears calls after layout, so each test sees
 * only its own clicks.
 */
package com.aldeza.fldpublicpro.lxCtrlView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.aldeza.fldpublicpro.myview.lxHraeSlider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.LayoutUtils;

/** The control panel as the flight screen builds it: lxCtrlView holding the GPS panel. */
@RunWith(RobolectricTestRunner.class)
public class GpsCtrlViewTest {
    lxCtrlView ctrl;
    lxGpsCtrlView gps;
    final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ctrl = new lxCtrlView(activity);
        // Records each ViewCallback call as "name" or "name:arg"; onRecordChanged accepts the request.
        ctrl.setCallback((lxCtrlView.ViewCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{lxCtrlView.ViewCallback.class}, (proxy, method, args) -> {
                    // Methods declared by Object are answered here without being recorded, so they
                    // never appear in calls.
                    if (method.getDeclaringClass() == Object.class) return "recorder";
                    // For example, onRecordChanged with true as its second argument is recorded as
                    // onRecordChanged:true; single-argument calls are recorded by name only.
                    calls.add(method.getName() + (args.length > 1 ? ":" + args[1] : ""));
                    if (method.getReturnType() == boolean.class) return args.length > 1 && (Boolean) args[1];
                    if (method.getReturnType() == int.class) return 0;
                    return null;
                }));
        // Placing the view at 1600x900 lays out its panels, after which the GPS panel is fetched
        // from the view map.
        LayoutUtils.placeView(0, 0, 1600, 900, ctrl);
        gps = (lxGpsCtrlView) ctrl.views.get(lxCtrlView.CtrlViewType.elxCtrlViewTypeGps);
        calls.clear();
    }

    @After
    public void tearDown() {
        ctrl.resetState();
    }

    @Test
    public void panelButtonsReachTheirCallbacks() {
        // The rising button reports take-off while unselected and landing once selected, so one
        // button gives both calls.
        gps.risingBtn.performClick();
        gps.risingBtn.setSel(true);
        gps.risingBtn.performClick();
        gps.lockBtn.performClick();
        gps.goHomeBtn.performClick();
        gps.stopBtn.performClick();
        gps.captureBtn.performClick();
        gps.recordBtn.performClick();
        gps.setBtn.performClick();
        gps.mvBtn.performClick();
        gps.exitBtn.performClick();
        assertEquals(Arrays.asList("onTakeoffClicked", "onLandingClicked", "onLockChanged:false", "onGoHomeClicked",
                "onStopClicked", "onCaptureClicked", "onRecordChanged:true", "onSettingsClicked", "onMvClicked",
                "onExitClicked"), calls);
        // The record button took the state the proxy returned, which is true.
        assertTrue(ctrl.getRecordBtnState());
    }

    @Test
    public void takeOffKeyIsHeldForAMomentOnly() throws InterruptedException {
        Thread.sleep(200); // the panel's worker must have run once, or its hold timer starts at 0
        long start = System.currentTimeMillis();
        // Sets the take-off key, then polls every 20 ms for up to 5 s until the panel clears it by
        // itself; only a lower bound on the hold time is asserted.
        ctrl.setUpBtnState(true);
        while (ctrl.getUpBtnState() && System.currentTimeMillis() - start < 5000) Thread.sleep(20);
        long held = System.currentTimeMillis() - start;
        assertFalse(ctrl.getUpBtnState());
        assertTrue("held " + held + " ms", held >= 1150);
    }

    @Test
    public void sticksGiveAxisPercentsAndSpringBack() {
        ctrl.setCtrlUdrlRLmode(1); // mode 2: throttle and rudder on the left stick
        lxHraeSlider left = gps.leftHraeSlider;
        lxHraeSlider right = gps.rightHraeSlider;
        assertEquals(0.5f, ctrl.getTrSliderYpercent(), 0.001f);

        touch(left, MotionEvent.ACTION_DOWN, left.centerX, left.centerY);
        // The expected values imply a linear map in which half of baseSize spans the full
        // half-range: moving up by baseSize/4 gives 0.5 + 0.25 = 0.75.
        touch(left, MotionEvent.ACTION_MOVE, left.centerX, left.centerY - left.baseSize / 4);
        assertEquals(0.75f, ctrl.getTrSliderYpercent(), 0.01f);   // pushed up: more throttle
        assertEquals(0.5f, ctrl.getTrSliderXpercent(), 0.01f);
        // A full baseSize up and left is past the edge, so the axes clamp to 1.0 and 0.0.
        touch(left, MotionEvent.ACTION_MOVE, left.centerX - left.baseSize, left.centerY - left.baseSize);
        assertEquals(1.0f, ctrl.getTrSliderYpercent(), 0.001f);   // kept inside the range
        assertEquals(0.0f, ctrl.getTrSliderXpercent(), 0.001f);
        touch(left, MotionEvent.ACTION_UP, left.centerX - left.baseSize, left.centerY - left.baseSize);
        assertEquals(0.5f, ctrl.getTrSliderYpercent(), 0.001f);   // let go: back to the centre
        assertEquals(0.5f, ctrl.getTrSliderXpercent(), 0.001f);

        // The press alone moves the right stick; screen y grows downward, so a point below centre
        // reads 0.25.
        touch(right, MotionEvent.ACTION_DOWN, right.centerX + right.baseSize / 4, right.centerY + right.baseSize / 4);
        assertEquals(0.75f, ctrl.getEaSliderXpercent(), 0.01f);   // right: aileron right
        assertEquals(0.25f, ctrl.getEaSliderYpercent(), 0.01f);   // down: elevator back
    }

    /**
     * Sends a single-pointer event with no meta state straight to the stick, then recycles it.
     */
    static void touch(lxHraeSlider stick, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        stick.dispatchTouchEvent(event);
        event.recycle();
    }
}
