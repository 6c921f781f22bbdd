/*
 * Drives the calibration panel and the confirm prompt directly, recording each listener or
 * callback call as a string in events. The calibration test feeds status updates and checks the
 * gyro mode, the message text and the hiding of the panel. The prompt test shows the prompt twice
 * and checks whether it is already closed when the callback runs.
 */
package com.aldeza.fldpublicpro.myview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The calibration panel and the confirm prompt that the flight screen's jobs go through. */
@RunWith(RobolectricTestRunner.class)
public class CheckAndPromptViewTest {
    Activity activity;
    final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void calibrationGoesGyroThenCompassFlatThenUpright() {
        lxCheckView check = new lxCheckView(activity);
        check.listener = new lxCheckView.OnCheckListener() {
            @Override
            public void onButtonClick(lxCheckView sender, int index) {
                events.add("button" + index);
            }

            @Override
            public void onStepDone(lxCheckView sender, int step) {
                events.add("step" + step);
            }
        };
        // The first three flags mark the steps done in order; with none set, the panel is in gyro
        // mode.
        check.updateStatus(false, false, false, true);
        assertTrue(check.getGyroMode());
        assertEquals("Calibrating the gyro…", check.messageText.getText().toString());
        check.updateStatus(true, false, false, true);
        assertFalse(check.getGyroMode());
        assertEquals("Turn the drone round, held flat…", check.messageText.getText().toString());
        check.updateStatus(true, true, false, true);
        assertEquals("Turn the drone round, nose down…", check.messageText.getText().toString());
        // With all three steps done, the panel hides itself.
        check.updateStatus(true, true, true, true);
        assertEquals(View.GONE, check.getVisibility());
        check.checkBtn.performClick();
        check.nextBtn.performClick();
        check.closeImgBtn.performClick();
        // The four updates yield step0 to step2, and the buttons then report check as 1, next as 2
        // and close as 0.
        assertEquals(Arrays.asList("step0", "step1", "step2", "button1", "button2", "button0"), events);
    }

    @Test
    public void promptClosesOnCancelAndLeavesOkToTheCaller() {
        lxPromitView prompt = new lxPromitView(activity);
        lxPromitView.Callback callback = new lxPromitView.Callback() {
            @Override
            public void onBind(lxPromitView promit, TextView textView) {
                events.add("bind:" + textView.getText());
            }

            @Override
            public void onButton(lxPromitView promit, lxPromitView.Choice choice) {
                events.add(choice + (promit.getVisibility() == View.VISIBLE ? ":shown" : ":closed"));
            }
        };
        assertEquals(View.GONE, prompt.getVisibility());
        prompt.show("Land", "Land now?", "Cancel", "OK", 0L, callback);
        // Cancel hides the prompt before its callback runs, so the callback sees it closed.
        prompt.cancelBtn.performClick();
        prompt.show("Land", "Land now?", "Cancel", "OK", 0L, callback);
        // OK leaves the prompt shown when the callback runs, so closing it after OK is the
        // caller's job.
        prompt.okBtn.performClick();
        assertEquals(Arrays.asList("bind:Land now?", "Cancel:closed", "bind:Land now?", "Ok:shown"), events);
    }
}
