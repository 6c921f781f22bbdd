/*
 * Robolectric test of the files screen. It fills the photo and recording folders with chosen files
 * and opens the screen. It then checks the two counts, and checks which recording files the screen
 * deletes. Finally it checks that tapping the recordings image starts the scan screen with
 * PHOTONAME set to false.
 */
package com.aldeza.fldpublicpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import unnamed.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class FilesActivityTest {

    /**
     * Creates the parent folders first; the file holds size zero bytes.
     */
    static File write(String dir, String name, int size) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    @Test
    public void countsAlbumAndDropsRecordingsWithoutThumbnail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String pic = FileUtils.getStorageDir(app, "FldPro PIC");
        String rec = FileUtils.getStorageDir(app, "FldPro REC");
        write(pic, "a.jpg", 10);
        write(pic, "b.png", 10);
        // A zero-byte photo is not counted, so the photo count is 2 (a.jpg and b.png).
        write(pic, "empty.jpg", 0);
        File kept = write(rec, "r1.mp4", 10);
        write(rec, "r1.mp4.pic", 10);
        // This recording has no ".mp4.pic" thumbnail, so opening the screen deletes it, along with
        // notes.txt; only r1.mp4 counts.
        File orphan = write(rec, "r2.mp4", 10);
        File junk = write(rec, "notes.txt", 10);

        FilesActivity screen = Robolectric.buildActivity(FilesActivity.class).setup().get();

        assertEquals("2", screen.photoCountValue.getText().toString());
        assertEquals("1", screen.recordCountValue.getText().toString());
        assertTrue(kept.exists());
        assertFalse(orphan.exists());
        assertFalse(junk.exists());

        screen.recordImage.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyScanActivity.class.getName(), next.getComponent().getClassName());
        // The default is true, so this passes only when the extra is present and false.
        assertFalse(next.getBooleanExtra("PHOTONAME", true));
    }
}
