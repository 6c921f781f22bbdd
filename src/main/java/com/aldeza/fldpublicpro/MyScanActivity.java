/*
 * Collects the non-empty image files (jpg, jpeg, png) or video files (mov, mp4, avi) from one
 * storage folder and pages through them in a ViewPager backed by lgPhotoAdapter. updateTitle
 * refreshes the title and the delete button after creation, after each page change and after each
 * delete. A delete goes through the adapter, and then the adapter is set on the pager again so the
 * pages are rebuilt.
 */
package com.aldeza.fldpublicpro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.briviLio.lxConfig;
import com.torsavik.lgPhotoAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import unnamed.FileUtils;
import unnamed.HexLogger;

/**
 * Album browser opened by FilesActivity: the photos ("PHOTONAME" true) or the recordings (false),
 * newest first, one per page, with the position, back and delete.
 */
public class MyScanActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Set from the intent in onCreate; it picks the folder and the extensions, and whether a
     * ".pic" file is deleted along with a recording.
     */
    public boolean isPhoto = true;
    public ViewPager viewPager = null;
    public lgPhotoAdapter adapter = null;
    public TextView titleText = null;
    public TextView backButton = null;
    public TextView deleteButton = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        // A missing extra opens the photos.
        isPhoto = getIntent().getBooleanExtra("PHOTONAME", true);

        viewPager = findViewById(R.id.scan_pager);
        titleText = findViewById(R.id.scan_title);
        backButton = findViewById(R.id.scan_back);
        deleteButton = findViewById(R.id.scan_delete);
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        String dir = FileUtils.getStorageDir(this, isPhoto ? lxConfig.ePhotoFolder : lxConfig.eRecordFolder);
        List<String> files = new ArrayList<>();
        // listFiles gives null when the folder is missing or is not a directory, and the album is
        // then empty.
        File[] list = new File(dir).listFiles();
        if (list != null) {
            for (File file : list) {
                if (file.isFile() && file.length() > 0 && (isPhoto ? HexLogger.hasExtension(file.getName(), "jpg", "jpeg", "png")
                        : HexLogger.hasExtension(file.getName(), "mov", "mp4", "avi"))) {
                    files.add(file.getAbsolutePath());
                }
            }
        }
        // File names are capture times, so the reversed name order puts the newest first.
        Collections.sort(files, Collections.reverseOrder());

        adapter = new lgPhotoAdapter(this);
        adapter.setItems(files, dir);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        updateTitle();
    }

    public final void updateTitle() {
        // Example: with 5 files and page index 2 the title reads "3/5  name". An empty album reads
        // "0/0  " with an empty name and disables delete.
        int count = adapter.getCount();
        String path = adapter.getItem(viewPager.getCurrentItem());
        titleText.setText(String.format(Locale.ENGLISH, "%d/%d  %s", count == 0 ? 0 : viewPager.getCurrentItem() + 1, count,
                path == null ? "" : new File(path).getName()));
        deleteButton.setEnabled(count > 0);
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            finish();
        } else if (view == deleteButton) {
            int position = viewPager.getCurrentItem();
            // The path is read before the removal, because afterwards the same position holds the
            // next file.
            String path = adapter.getItem(position);
            adapter.removeItem(position);
            // A recording goes with its thumbnail.
            if (!isPhoto && path != null) {
                FileUtils.deleteFile(path + ".pic");
            }
            // The pages are built again, so the one of the deleted file goes.
            viewPager.setAdapter(adapter);
            // The index stays the same, which shows the file that followed. After deleting the
            // last of 3 (index 2), min(2, 1) moves back to index 1.
            viewPager.setCurrentItem(Math.min(position, adapter.getCount() - 1));
            // Called directly rather than through onPageSelected, since the index may not change.
            updateTitle();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        updateTitle();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
