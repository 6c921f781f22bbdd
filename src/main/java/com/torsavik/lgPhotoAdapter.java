/*
 * Pages a ViewPager through a list of file paths, building one page per path with a PhotoView
 * image and a play button. getItem, removeItem, indexOfItem and setItems lock on items, while
 * instantiateItem and getItemPosition read and rewrite entries without the lock. When a full-size
 * file exists beside a "Thumbnail/Thumbnail_" path, the entry is swapped for that file.
 * getItemPosition then answers POSITION_NONE so the pager rebuilds that page after
 * notifyDataSetChanged. Images come from PhotoLoader, either returned at once or delivered to a
 * callback that finds the PhotoView by its path tag.
 */
package com.torsavik;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.aldeza.fldpublicpro.R;
import com.aldeza.fldpublicpro.myview.lxBtn;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.FileUtils;
import unnamed.HexLogger;

public class lgPhotoAdapter extends PagerAdapter {
    public interface PageListener {

    }
    public PageListener pageListener = null;
    public Context context;
    public LayoutInflater inflater;
    //需要加载的图片的List
    public final List<String> items = new ArrayList<>();

    public String directory = null;

    public lgPhotoAdapter(Context Context) {
        this.context = Context;
        inflater = LayoutInflater.from(Context);

        synchronized (items) {
            items.clear();
        }

    }

    /**
     * Gives the anonymous listeners below a way to reach the adapter's context.
     */
    public static Context getContext(lgPhotoAdapter adapter) {
        return adapter.context;
    }

    public float minScale = 0, maxScale = 0;

    public String getItem(int position) {
        synchronized (items) {
            if (position < 0 || position >= items.size())
                return null;
            return items.get(position);
        }
    }

    /**
     * Deletes the file on disk before dropping the entry, and does not notify the pager, so the
     * caller must call notifyDataSetChanged. Removal is by value, so with a duplicate path the
     * first matching entry goes, which may sit before position.
     */
    public void removeItem(int position) {
        synchronized (items) {
            if (position < 0 || position >= items.size())
                return;

            String path = items.get(position);
            if (path == null)
                return;
            FileUtils.deleteFile(context, path);
            items.remove(path);
        }
    }

    /**
     * Returns -1 for a null or empty path and -2 when no entry matches, so callers can tell the
     * two cases apart.
     */
    public int indexOfItem(String path) {
        if (TextUtils.isEmpty(path))
            return -1;
        synchronized (items) {
            for (int i = 0; i < items.size(); ++i) {
                String Item = items.get(i);
                if (Item != null && Item.equals(path)) {
                    return i;
                }
            }
        }

        return -2;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public List getItems() {
        return items;
    }

    /**
     * Copies the given paths into the adapter's own list, so later changes to the argument are not
     * seen; a null or empty argument leaves the adapter empty.
     */
    public void setItems(List items, String directory) {
        this.directory = directory;
        synchronized (this.items) {
            this.items.clear();
            if (items != null && items.size() > 0) {
                this.items.addAll(items);
            }
        }

        // Makes the pager ask getItemPosition about every live page, which is where thumbnail
        // entries are upgraded.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }


    /**
     * instantiateItem also replaces the literal ".avi.pic", so the two only agree while this
     * suffix stays ".pic".
     */
    public String thumbSuffix = ".pic";

    @Override
    public int getItemPosition(Object object) {
        // object is the page root returned by instantiateItem; its tag is the PhotoView, and that
        // view's tag is the shown path. For example, ".../Thumbnail/Thumbnail_a.jpg" becomes
        // ".../a.jpg". If that file exists, the entry is replaced and POSITION_NONE forces a
        // rebuild with the full image.
        View view = (View) object;
        Object tag = view.getTag();
        if (tag instanceof PhotoView) {
            Object pathTag = ((PhotoView) tag).getTag(); // 图片
            if (pathTag instanceof String) {
                String path = (String) pathTag;
                if (HexLogger.hasExtension(path, "jpg", "png", "jpeg") && path.contains("Thumbnail/Thumbnail_")) {
                    String f = path.replace("Thumbnail/Thumbnail_", "");
                    if (FileUtils.fileExists(f)) {
                        int index = items.indexOf(path);
                        if (index >= 0) {
                            items.set(index, f);
                            view.setTag(f);
                            return POSITION_NONE;
                        }
                    }
                } else if (path.endsWith(".avi" + thumbSuffix)) { // 业务的视频缩略图名
                    return POSITION_NONE;
                }
            }
        }
        return POSITION_UNCHANGED;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.lg_photo_adapter, null);

        final PhotoView photoView = view.findViewById(R.id.PhotoViewImgView);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The root's tag lets getItemPosition reach the PhotoView from the page object.
        view.setTag(photoView);

        String path = items.get(position);
        String realpath = path;

        // For "/d/v.avi" the shown image becomes "/d/Thumbnail/Thumbnail_v.avi.pic", while
        // realpath keeps the video for the play button. On an exception the path is left as it
        // was.
        if (HexLogger.hasExtension(path, "avi")) {
            try {
                File f = new File(path);
                String filename = f.getName();
                f.length();
                path = path.substring(0, path.length() - filename.length()) + "Thumbnail/Thumbnail_" + filename + thumbSuffix;
            } catch (Exception e) {

            }
        } else if (path.endsWith(".avi" + thumbSuffix)) {
            // For "/d/Thumbnail/Thumbnail_v.avi.pic" this gives "/d/v.avi". If it exists, the
            // entry and realpath become the video, but path keeps the thumbnail for display.
            String f = path.replace("Thumbnail/Thumbnail_", "").replace(".avi.pic", ".avi");
            if (FileUtils.fileExists(f)) {
                items.set(position, f);
                realpath = f;
            }
        } else if (HexLogger.hasExtension(path, "jpg", "png", "jpeg")) {
            if (path.contains("Thumbnail/Thumbnail_")) {
                String f = path.replace("Thumbnail/Thumbnail_", "");
                if (FileUtils.fileExists(f)) {
                    items.set(position, f);
                    path = f;
                }
            }
        }

        // The loader callback looks the view up by this tag, so a page that has left the container
        // gets no image.
        photoView.setTag(path);

        Bitmap bitmap = PhotoLoader.getInstance().loadBitmap(path, null, new PhotoLoader.LoadCallback() {
            @Override
            public void onLoaded(Bitmap bitmap, String uri) {
                PhotoView v = container.findViewWithTag(uri);
                if (bitmap != null && v != null)
                   v.setImageDrawable(new BitmapDrawable(getContext(lgPhotoAdapter.this).getResources(), bitmap));
            }
        });
        if (bitmap != null) {
            photoView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
        }

        //播放

        boolean isAviThumb = realpath.endsWith(".avi" + thumbSuffix);
        boolean isPlayValid = HexLogger.hasExtension(realpath,"mov", "mp4", "avi"); // is video?
        lxBtn pbtb = view.findViewById(R.id.PhotoViewVideoBtn);
        pbtb.setSelWithBg(false, R.drawable.play_btn, R.drawable.play_btn);
        pbtb.setVisibility((isPlayValid || isAviThumb) ? View.VISIBLE : View.GONE);
        pbtb.setAlpha(isAviThumb ? 0.5f : 1.0f);
        // The click handler plays whatever path this tag holds.
        pbtb.setTag(realpath);
        pbtb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object tag = view.getTag();
                if (tag instanceof String) {
                    String path = (String) tag;
                    File f = new File(path);
                    String title = f.getName();
                    Intent intent = new Intent(getContext(lgPhotoAdapter.this), ActPlayer.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("PlayPathKey", path);
                    intent.putExtra("PlayTitleKey", title);
                    intent.putExtra("PlayDateTimeKey", "");
                    getContext(lgPhotoAdapter.this).startActivity(intent);
                }
            }
        });
        // Set after setOnClickListener, which makes a view clickable. For a thumbnail-only entry
        // the button therefore ignores clicks.
        pbtb.setClickable(isPlayValid);

        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object.
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }
}
