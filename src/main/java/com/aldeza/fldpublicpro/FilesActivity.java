/*
 * Shows how many photos and recordings are stored and opens the scan screen for either kind. Each
 * time the activity comes to the front, onResume counts the files in the "FldPro PIC" and "FldPro
 * REC" storage folders and writes the counts into two text views. Counting the records also
 * deletes stray files from that folder. onCreate sizes and places every view from the screen sides
 * held by MyApplication, and onClick sends the photo or record tile to MyScanActivity with a flag
 * telling which kind was chosen.
 */
package com.aldeza.fldpublicpro;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import unnamed.FileUtils;
import unnamed.HexLogger;
import unnamed.LayoutUtils;

public class FilesActivity extends Activity {

    /**
     * The count views are filled in onResume and the images are compared by identity in onClick,
     * so onCreate must assign them before either runs.
     */
    public TextView photoCountValue, recordCountValue;
    public ImageView photoImage, recordImage, backImage;

    public long countPhotos() {

        long photoCount = 0;

        try {

            String photoDir = FileUtils.getStorageDir(this, "FldPro PIC");

            FileUtils.ensureDirectory(photoDir);

            File dir = new File(photoDir);

            // listFiles returns null when the path cannot be listed; the resulting
            // NullPointerException is swallowed below and the count stays 0.
            for (File file:dir.listFiles()) {

                if (!file.isFile()) continue;

                // Empty files are not counted, so a capture that wrote no bytes does not show up.
                if (file.length() <= 0) continue;

                if (HexLogger.hasExtension(file.getName(), "jpg", "jpeg", "png")) photoCount ++;
            }

        } catch (Exception e){
        }

        return photoCount;
    }

    /**
     * Counts the video files kept in the record folder and prunes the folder as it goes. Exceptions are
     * handled the same way as in countPhotos.
     */
    public long countRecords() {

        long recordCount = 0;

        try {

            String recordDir = FileUtils.getStorageDir(this, "FldPro REC");

            FileUtils.ensureDirectory(recordDir);

            File dir = new File(recordDir);

            for (File file:dir.listFiles()) {

                // A video counts only if it is a non-empty regular file and a companion file
                // exists whose name is its full path plus ".pic". For example, "a.mp4" is counted
                // when "a.mp4.pic" exists and is deleted when it does not.
                if (file.isFile() && file.length() > 0 && HexLogger.hasExtension(file.getName(), "mov", "mp4", "avi")) {

                    String oldFile = file.getAbsolutePath();

                    String newFile = oldFile + ".pic";

                    if (!FileUtils.fileExists(newFile)) {

                        FileUtils.deleteFile(oldFile);
                    } else {

                        recordCount ++;
                    }

                    // Skips the cleanup check below, which would delete the video because "mov",
                    // "mp4" and "avi" are not in its keep list.
                    continue;
                }

                // Anything that is neither a usable video nor an image/preview gets removed
                if (HexLogger.hasExtension(file.getName(), "jpg", "png", "jpeg", "pic")) continue;

                // Reached by zero-length videos and by any entry whose name passes none of the
                // checks, including subdirectories, which File.delete removes only when they are
                // empty.
                file.delete();
            }

        } catch (Exception e){
        }

        return recordCount;
    }

    /**
     * MyScanActivity receives the boolean under the "PHOTONAME" key: true for the photo tile,
     * false for the record tile.
     */
    public final void startScan(boolean isPhoto) {

        Intent intent = new Intent(this, MyScanActivity.class);
        intent.putExtra("PHOTONAME", isPhoto);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {

        finish();
    }

    public void onClick(View view) {

        if (view == backImage) {

            finish();
            return;
        }

        if (view == photoImage) {

            startScan(true);
            return;
        }

        if (view == recordImage) {

            startScan(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The screen stays on while this activity is showing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_files);

        photoCountValue = findViewById(R.id.poto_file_count);
        recordCountValue = findViewById(R.id.record_file_count);

        photoImage = findViewById(R.id.files_poto);
        recordImage = findViewById(R.id.files_record);
        backImage = findViewById(R.id.files_back_btn);

        // The back button is a square whose side is 12% of the short side. It sits half a side
        // down from the top, and its left edge is 1.5 sides plus 40 px in from the long edge. For
        // example, on 1920×1080 the side is 129.6 and the button sits at x 1685.6, y 64.8.
        float shortSize = MyApplication.screenShortSide * 0.12f;

        LayoutUtils.placeView(MyApplication.screenLongSide - 3.0f * shortSize / 2.0f - 40.0f, shortSize / 2.0f, shortSize, shortSize, backImage);

        float imageWidth = MyApplication.screenShortSide * 0.4f;
        float imageHeight = imageWidth;

        float textHeight = imageHeight * 0.14f;

        // Each tile is 40% of the short side and centred vertically. The two tiles sit w/5 on
        // either side of the horizontal centre. For example, on 1920×1080, w is 432, the top is
        // 324, the photo tile is at 441.6 and the record tile is at 1046.4.
        float imageTop = (MyApplication.screenShortSide - imageHeight) / 2.0f;

        float photoTop = imageTop;
        float recordTop = imageTop;

        float photoLeft = MyApplication.screenLongSide / 2 - imageWidth - imageWidth / 5.0f;
        float recordLeft = MyApplication.screenLongSide / 2 + imageWidth / 5.0f;

        LayoutUtils.placeView(photoLeft, photoTop, imageWidth, imageHeight, photoImage);
        LayoutUtils.placeView(recordLeft, recordTop, imageWidth, imageHeight, recordImage);

        // Each count label starts 65% of the way down its tile and is 14% of the tile high. Its
        // font is 70% of that height, about 42 px on a 1080 short side.
        float photoTextTop = photoTop + imageHeight * 0.65f;
        float recordTextTop = photoTextTop;

        float photoTextLeft = photoLeft;
        float recordTextLeft = recordLeft;

        LayoutUtils.placeView(photoTextLeft, photoTextTop, imageWidth, textHeight, photoCountValue);
        LayoutUtils.placeView(recordTextLeft, recordTextTop, imageWidth, textHeight, recordCountValue);

        photoCountValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight * 0.7f);
        recordCountValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight * 0.7f);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to the front, including coming back from MyScanActivity, so the
        // counts stay current. The counting and the record-folder deletions happen on the main
        // thread.
        photoCountValue.setText(countPhotos() + "");

        recordCountValue.setText(countRecords() + "");
    }
}
