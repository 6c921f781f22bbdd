package com.aldeza.fldpublicpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.torsavik.ActPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import unnamed.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class MyScanActivityTest {

    @Test
    public void listsRecordingsPlaysAndDeletesOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String rec = FileUtils.getStorageDir(app, "FldPro REC");
        File older = FilesActivityTest.write(rec, "20240101-100000.000.mp4", 10);
        FilesActivityTest.write(rec, "20240101-100000.000.mp4.pic", 10);
        File newer = FilesActivityTest.write(rec, "20240102-100000.000.mp4", 10);
        File newerPic = FilesActivityTest.write(rec, "20240102-100000.000.mp4.pic", 10);

        Intent intent = new Intent(app, MyScanActivity.class).putExtra("PHOTONAME", false);
        MyScanActivity screen = Robolectric.buildActivity(MyScanActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, screen.adapter.getCount());
        assertEquals("1/2  20240102-100000.000.mp4", screen.titleText.getText().toString());

        View page = (View) screen.viewPager.findViewWithTag(newer.getAbsolutePath()).getParent();
        page.findViewById(R.id.PhotoViewVideoBtn).performClick();
        Intent player = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals(newer.getAbsolutePath(), player.getStringExtra("PlayPathKey"));

        screen.deleteButton.performClick();
        assertFalse(newer.exists());
        assertFalse(newerPic.exists());
        assertTrue(older.exists());
        assertEquals(1, screen.adapter.getCount());
        assertEquals("1/1  20240101-100000.000.mp4", screen.titleText.getText().toString());
    }
}
