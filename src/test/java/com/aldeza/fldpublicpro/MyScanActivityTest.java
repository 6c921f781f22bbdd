/*
 * Fills the album's storage folders with test files, opens the browser screen, and checks what it
 * lists, shows and does. The photo test writes real images and reads back the decoded bitmap. The
 * recording test opens the player from a page and deletes the current recording together with its
 * companion file.
 */
package com.aldeza.fldpublicpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.torsavik.ActPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import unnamed.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class MyScanActivityTest {

    /** A 64x48 image of one colour, written as name in dir by ImageIO in the given format. */
    private static File image(String dir, String name, String format, int rgb) throws Exception {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        File file = new File(dir, name);
        ImageIO.write(img, format, file);
        return file;
    }

    /**
     * Native graphics mode makes Robolectric decode the files into real bitmaps, so the pixel read
     * at the end is the image's own colour.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listsThePhotosTheAlbumCountsAndShowsTheirPixels() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String pic = FileUtils.getStorageDir(app, "FldPro PIC");
        // ImageIO.write cannot create the folder, so it is made first.
        new File(pic).mkdirs();
        File red = image(pic, "20240103-100000.000.jpg", "jpg", 0xFF0000);
        image(pic, "20240102-100000.000.jpg", "jpg", 0x00FF00);
        image(pic, "20240101-100000.000.png", "png", 0x0000FF);
        FilesActivityTest.write(pic, "20240104-100000.000.jpg", 0);
        FilesActivityTest.write(pic, "20240105-100000.000.txt", 10);

        MyScanActivity screen = Robolectric.buildActivity(MyScanActivity.class,
                new Intent(app, MyScanActivity.class)).setup().get();
        // Five files are written but three are counted, and the red image comes first because its
        // name sorts after the other two photos.
        assertEquals("1/3  20240103-100000.000.jpg", screen.titleText.getText().toString());
        // The page's photo is decoded off the UI thread, then set on it.
        ImageView photo = screen.viewPager.findViewWithTag(red.getAbsolutePath());
        // Waits up to 100 rounds of 20 ms real time and 20 ms looper time for the decode to
        // finish; if the drawable is still null, reading it below fails the test.
        for (int i = 0; i < 100 && photo.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Reads the centre pixel of the 64x48 image. JPEG is lossy, so the colour is checked
        // against thresholds rather than 0xFF0000, with the pixel in hex as the failure message.
        int px = ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(32, 24);
        assertTrue(Integer.toHexString(px), Color.red(px) > 200 && Color.green(px) < 50 && Color.blue(px) < 50);
    }

    @Test
    public void listsRecordingsPlaysAndDeletesOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String rec = FileUtils.getStorageDir(app, "FldPro REC");
        File older = FilesActivityTest.write(rec, "20240101-100000.000.mp4", 10);
        FilesActivityTest.write(rec, "20240101-100000.000.mp4.pic", 10);
        File newer = FilesActivityTest.write(rec, "20240102-100000.000.mp4", 10);
        File newerPic = FilesActivityTest.write(rec, "20240102-100000.000.mp4.pic", 10);

        // With PHOTONAME false the screen lists the recordings folder; the .pic files beside the
        // videos are not counted as entries.
        Intent intent = new Intent(app, MyScanActivity.class).putExtra("PHOTONAME", false);
        MyScanActivity screen = Robolectric.buildActivity(MyScanActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, screen.adapter.getCount());
        assertEquals("1/2  20240102-100000.000.mp4", screen.titleText.getText().toString());

        // Pages are tagged with their file path, and the tagged view's parent is the page that
        // holds the play button.
        View page = (View) screen.viewPager.findViewWithTag(newer.getAbsolutePath()).getParent();
        page.findViewById(R.id.PhotoViewVideoBtn).performClick();
        Intent player = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals(newer.getAbsolutePath(), player.getStringExtra("PlayPathKey"));

        // Delete acts on the current page: the newer video and its .pic go, the older pair stays,
        // and the title renumbers to 1/1.
        screen.deleteButton.performClick();
        assertFalse(newer.exists());
        assertFalse(newerPic.exists());
        assertTrue(older.exists());
        assertEquals(1, screen.adapter.getCount());
        assertEquals("1/1  20240101-100000.000.mp4", screen.titleText.getText().toString());
    }
}
