package com.aldeza.fldpublicpro.myview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import unnamed.LayoutUtils;

/** The settings panel's flight limits: what the user sets is reported, kept, and the drone's reply shown. */
@RunWith(RobolectricTestRunner.class)
public class SetViewTest {
    @Test
    public void altitudeLimitIsReportedKeptAndShownFromTheDrone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        lxSetView set = new lxSetView(activity);
        root.addView(set);
        LayoutUtils.placeView(0, 0, 1600, 900, set);
        final List<lxSetView.ChangeKind> kinds = new ArrayList<>();
        set.listener = (view, kind) -> kinds.add(kind);
        set.showTab(1);
        root.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1600, 900);

        // Drag the altitude thumb from 10 m to the far end of its track and let go.
        lxTBSlider altitude = set.altitudeSlider;
        float thumbX = altitude.sliderView.getLeft() + altitude.thumbImage.getX() + altitude.thumbImage.getWidth() / 2f;
        float end = altitude.sliderView.getLeft() + altitude.mainViewBg.getWidth();
        touch(altitude, MotionEvent.ACTION_DOWN, thumbX);
        touch(altitude, MotionEvent.ACTION_MOVE, end);
        touch(altitude, MotionEvent.ACTION_UP, end);
        assertEquals(500f, set.getAltitude(), 0f);
        assertEquals(1, kinds.size());
        assertEquals(lxSetView.ChangeKind.Altitude, kinds.get(0));
        assertEquals(500f, new lxSetView(activity).getAltitude(), 0f);

        // The drone's reply to the limits sent is what the panel then shows.
        set.setLimits(120f, 800f);
        assertEquals(120f, set.getAltitude(), 0f);
        assertEquals(800f, set.getDistance(), 0f);
    }

    static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
