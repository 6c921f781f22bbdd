/*
 * Hosts a native renderer on a SurfaceView. A handle from ntvInit is kept in mEgl and passed to
 * every instance native call, so the surface lifecycle, content updates (bitmap, YUV planes,
 * background color), filters, transforms, snapshots and recording all act on that one native
 * instance. Touch input goes through a ScaleGestureDetector and a GestureDetector whose listeners
 * forward pinch, tap, scroll and fling to native code and report gesture phases to GestureCbk. The
 * caller's scale range is mapped linearly onto a native scale of 1 to 10, both when setting and
 * when reading. Recording pairs one hardware encoder's input surface with native recording, and
 * the handle is released when the view leaves its window.
 */
package com.briviLio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.welsaVex.lxHwEncoder;
import com.briviLio.lxFilter.lxFilter;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import unnamed.MediaScanner;

public class lxEglView extends SurfaceView implements SurfaceHolder.Callback
{
    private static final String TAG = "lxEglView";

    /**
     * If loading fails, the error is swallowed here, so the UnsatisfiedLinkError appears instead
     * at the first native call, which initView makes from every constructor.
     */
    static
    {
        try
        {
            System.loadLibrary("lxEglView");
        }
        catch (UnsatisfiedLinkError ignored){}
    }

    /**
     * setContentMode turns these into the native ints 0, 1 and 2, in declaration order.
     */
    public enum ContentMode
    {
        ScaleToFill,
        AspectFit,
        AspectFill
    }

    public interface SnapshotCbk
    {
        /**
         * Filled in by the SnapshotCbk overload of snapshot from the fields of the native
         * BitmapCbk reply.
         */
        void onSnapshotCbk(int snapshot_magic, int rotate, int offsetX, int offsetY, int contentMode, int type, int []data, String path);
    }

    public interface ActivateCbk
    {
        void onlxEglViewActivateCbk(lxEglView glView);
    }

    public interface GestureCbk
    {
        void lxEglViewScaleChangeCbk(lxEglView glView, int flag);
        void lxEglViewTouchEvenCbk(lxEglView glView, int flag);
    }

    public interface Callback
    {
        void onlxEglViewScaleCenterPoint(lxPt2f pt);
    }

    @Keep
    public interface BitmapCbk
    {
        @Keep
        void onBitmapCbk(Bitmap bmp, int []data, byte[] jpegBytes, int bpl, int len, String path, int imageType, String msg);
    }

    /**
     * Rewinding first makes the copy start at the buffer's first pixel even if the buffer was
     * already read or written. The buffer must hold at least width*height pixels or
     * copyPixelsFromBuffer throws.
     */
    public static Bitmap bufferToBitmap(IntBuffer i, int width, int height)
    {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        i.rewind();
        bmp.copyPixelsFromBuffer(i);
        return bmp;
    }

    /**
     * data must hold at least width*height*4 bytes, four bytes per ARGB_8888 pixel, e.g. 400 bytes
     * for a 10x10 bitmap.
     */
    public static Bitmap byteArrayToBitmap(byte[] data, int width, int height)
    {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(ByteBuffer.wrap(data));
        return bmp;
    }

    /**
     * Unlike the other converters, this checks the size first and returns null on a mismatch: a
     * 4x3 bitmap needs exactly 12 ints, and 11 or 13 give null.
     */
    public static Bitmap intArrayToBitmap(int[] data, int width, int height)
    {
        if (data == null || data.length != width * height)
            return null;
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(IntBuffer.wrap(data));
        return bmp;
    }

    private static final int SCALE_COOLDOWN_MS = 200; // 缩放结束后多长时间屏蔽拖动/滑动
    private long mLastScaleEndTime = 0;               // 最后一次缩放结束时间戳

    /**
     * Both detectors are built once in initInteraction. onTouchEvent feeds the scale detector
     * every event and the gesture detector only while no pinch is in progress.
     */
    private ScaleGestureDetector mScaleDetector = null;
    private GestureDetector mGestureDetector = null;
    /**
     * Captured in onScaleBegin. Every onScale step sends this fixed point, not the moving focus,
     * to native scaling.
     */
    private float mInitialFocusX = 0.0f;
    private float mInitialFocusY = 0.0f;
    private Context mCtx = null;

    private SnapshotCbk      mSnapshotCbk = null;
    public  ActivateCbk      mActivateCbk = null;
    public  Callback         mCbk = null;
    public  GestureCbk       mGestureCbk = null;

    /**
     * Latest surface size in pixels, set in surfaceChanged.
     */
    private final PointF Vsize = new PointF();
    /**
     * Main-thread handler that delivers onScaleAnimationCbk on the UI thread.
     */
    private final Handler mHd = new Handler(Looper.getMainLooper());
    /**
     * Native instance handle. It is 0 before a successful ntvInit and after onDetachedFromWindow.
     */
    private long mEgl = 0;
    private boolean bVr3d = false;
    /**
     * setScale and getScale map [mScaleMin, mScaleMax] linearly onto native 1..10. setLimtScale
     * keeps mScaleMin at least 1 and mScaleMax at least mScaleMin.
     */
    private float mScaleMin = 1.0f, mScaleMax = 10.0f;  //缩放比例极限设置
    @Keep
    public boolean bAutoRander = false;
    /**
     * At most one encoder exists: createEncoder refuses with -1 while this is set, and stopRecord
     * clears it.
     */
    private lxHwEncoder mHwEncoder = null;
    /**
     * Read by createEncoder when recording starts, so changing it affects only later recordings.
     */
    private int mRecFps = 25;

    public lxEglView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public lxEglView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public lxEglView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Reads a string from the application's manifest metadata. It returns null when there is no
     * metadata bundle, the key is absent or the value is not a string. API 33 and above use the
     * ApplicationInfoFlags overload, older versions the int-flag one.
     */
    public static String getInfo(Context ctx, String key)
    {
        try
        {
            PackageManager pm = ctx.getPackageManager();
            ApplicationInfo appInfo = Build.VERSION.SDK_INT >= 33 ? pm.getApplicationInfo(ctx.getPackageName(),PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA)):
                                                                    pm.getApplicationInfo(ctx.getPackageName(),PackageManager.GET_META_DATA);
            return appInfo.metaData != null ? appInfo.metaData.getString(key) : null;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sets the gesture callback before the view can receive touches, and adds the view to parent
     * only when one is given. Without a parent the caller must attach it before any surface
     * callbacks arrive.
     */
    public static lxEglView init(@NonNull Context context, ViewGroup parent, GestureCbk cbk)
    {
        lxEglView glView = new lxEglView(context);
        glView.mGestureCbk = cbk;
        if( parent != null )
            parent.addView(glView);
        return glView;
    }
    /**
     * Called from every constructor. Storing the application context means mCtx holds no Activity.
     * The manifest value under "LXLIB_SIGKEY" (null if absent) is the only argument to ntvInit,
     * whose result becomes the handle for all later calls.
     */
    private void initView(Context context) {

        mCtx = context.getApplicationContext();
        getHolder().addCallback(this);
        initInteraction(mCtx);
        mEgl = ntvInit(getInfo(mCtx, "LXLIB_SIGKEY"));
    }

    private void initInteraction(Context context) {
        // During a pinch, onScaleBegin records the focus and reports flag 1. Each onScale passes
        // the incremental factor with that fixed focus and reports flag 2. onScaleEnd stamps the
        // end time used by the scroll cooldown and reports flag 0.
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                ntvHandleScale(mEgl, scaleFactor, mInitialFocusX, mInitialFocusY);

                float focusX = detector.getFocusX();
                float focusY = detector.getFocusY();
                onScaleEvenCbk(focusX, focusY, 2);
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                mInitialFocusX = detector.getFocusX();
                mInitialFocusY = detector.getFocusY();
                ntvOnScaleBegin(mEgl, mInitialFocusX, mInitialFocusY);
                if( mCbk != null)
                {
                    lxPt2f pt2f = new lxPt2f(mInitialFocusX,mInitialFocusY);
                    mCbk.onlxEglViewScaleCenterPoint(pt2f);
                }
                float focusX = detector.getFocusX();
                float focusY = detector.getFocusY();
                onScaleEvenCbk(focusX, focusY, 1);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                ntvOnScaleEnd(mEgl);
                mLastScaleEndTime = android.os.SystemClock.elapsedRealtime();
                float focusX = detector.getFocusX();
                float focusY = detector.getFocusY();
                onScaleEvenCbk(focusX, focusY, 0);
            }
        });
        // With quick scale off, a double-tap-and-drag does not become a pinch, so double taps
        // reach onDoubleTap.
        mScaleDetector.setQuickScaleEnabled(false);

        // Reports flag 1 for a confirmed single tap and 2 for a double tap through
        // lxEglViewTouchEvenCbk.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                ntvHandleDoubleTap(mEgl, e.getX(), e.getY());
                if( mGestureCbk != null) mGestureCbk.lxEglViewTouchEvenCbk(lxEglView.this,2);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                ntvHandleSingleTap(mEgl, e.getX(), e.getY());
                if( mGestureCbk != null) mGestureCbk.lxEglViewTouchEvenCbk(lxEglView.this,1);
                return true;
            }

            // True for 200 ms after a pinch ends. A pinch that ended at 1000 ms blocks a scroll at
            // 1150 ms (150 < 200) but not one at 1250 ms, so a finger left down after a pinch does
            // not pan at once.
            private boolean isCheckInScaleCooldown()
            {
                return android.os.SystemClock.elapsedRealtime() - mLastScaleEndTime < SCALE_COOLDOWN_MS;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if( isCheckInScaleCooldown()) return false;
                // A move is sent only when no pinch runs, and its deltas are negated before
                // reaching native code.
                if (!mScaleDetector.isInProgress())
                    ntvHandleMove(mEgl, -distanceX, -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if( isCheckInScaleCooldown()) return false;
                if (!mScaleDetector.isInProgress())
                    ntvHandleFling(mEgl, velocityX, velocityY);
                return true;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // mEgl is 0 when native init returned 0 or the view has left its window. The event is
        // then left unconsumed and nothing reaches native.
        if (mEgl == 0) return false;
        {
            // Down, up and cancel go to native code before either detector runs, so native code
            // sees the start and end of every touch sequence, including ones that become pinches.
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                ntvHandleDown(mEgl);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                ntvHandleUp(mEgl);
            }
        }
        mScaleDetector.onTouchEvent(event);
        // Skipping GestureDetector while pinching keeps two-finger motion from also counting as
        // scroll or fling. The event is consumed either way.
        if( mScaleDetector.isInProgress() == false )
        {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Only the phase flag (1 begin, 2 scaling, 0 end) reaches the callback.
     */
    private void onScaleEvenCbk(float x, float y, int flag)
    {
        if (mGestureCbk != null)  mGestureCbk.lxEglViewScaleChangeCbk(lxEglView.this, flag);
    }

    /**
     * Posting to the main looper makes GestureCbk run on the UI thread, whatever thread calls
     * this. mGestureCbk is read when the post runs, not when it is queued.
     */
    @Keep
    private void onScaleAnimationCbk(int flag)
    {
        mHd.post(new Runnable() {
            @Override
            public void run() {
                if (mGestureCbk != null) mGestureCbk.lxEglViewScaleChangeCbk(lxEglView.this, flag);
            }
        });
    }

    /**
     * Same native call as setRotate.
     */
    public void setRoll(float f)
    {
        ntvHandleRotate(mEgl,f);
    }

    /**
     * Only stored. It takes effect when createEncoder next calls ntvSetRecordMode.
     */
    public void setRanderFps(int fps)
    {
        mRecFps = fps;
    }

    private void onUpdatePathToSysAlbum(String path,int width,int height)
    {
        if (TextUtils.isEmpty(path) || path.endsWith(".pic")) return;
        if (Build.VERSION.SDK_INT >= 29)//当 SDK 版本大于或等于 29（Android 10）时，代码会进入条件判断的代码块
        {
            File file = new File(path);
            MediaScanner.scanFile(mCtx,file);//将图片添加到系统相册中，使其可以通过系统相册应用程序进行访问
        }
        else
        {
            try
            {
                mCtx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
            }
            catch (Exception ex) { ex.printStackTrace(); }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface is handed to native code and a first frame is requested before ActivateCbk
        // runs, so the callback sees a view already bound to its surface.
        ntvOnSurfaceCreated(mEgl, holder.getSurface());
        requestRender();
        if( mActivateCbk != null ) mActivateCbk.onlxEglViewActivateCbk(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Recorded before the native resize.
        Vsize.set(width, height);
        ntvOnSurfaceChanged(mEgl, holder.getSurface(), width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The surface cannot be used once this returns, so native code is told here, while it is
        // still valid.
        ntvOnSurfaceDestroyed(mEgl);
    }

    /**
     * The native handle made in initView is released when the view leaves its window; later calls
     * get handle 0 and do nothing.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ntvRelease(mEgl);
        mEgl = 0;
    }

    @Keep
    public static native long getTimeUs();

    // 添加滤镜
    public int addFilter(lxFilter filter) {
        // Passes the filter's native pointer and returns the native result code. filter must not
        // be null.
        return ntvAddFilter(mEgl, filter.getNativePtr());
    }

    public int set(Bitmap bitmap)                                   //更新要显示的bitmap
    {
        // Null or recycled bitmaps give -1 without calling native code, since a recycled bitmap's
        // pixels can no longer be read.
        if (bitmap == null || bitmap.isRecycled()) return -1;
        return ntvUpdateBitmap(mEgl,bitmap);
    }

    /**
     * Only reorders the arguments and forwards to set(width, height, data).
     */
    public int set(byte[] data, int width, int height) { return this.set(width, height, data); }
    public int set(byte[] data, int width, int height, int fmt) { return -1; }

    public int set(int color)                                       //设置背景颜色
    {
        return ntvSetBackgroundColor(mEgl,color);
    }

    public int set(int width, int height, byte[] data)              //更新要显示的数据
    {
        // Takes a single packed buffer. A non-positive size or null data gives -1 without calling
        // native code.
        if (width <= 0 || height <= 0 || data == null) return -1;
        return ntvUpdateYuv420P(mEgl,width,height,data);
    }

    public int set(int width, int height, byte[] Ydt, int YStride, byte[] UDt, int UStride, byte[]VDt, int VStride) //更新要显示的i420数据
    {
        // Takes separate Y, U and V planes with their own row strides. Any null plane or
        // non-positive size gives -1.
        if (width <= 0 || height <= 0 || Ydt == null || UDt == null || VDt == null) return -1;
        return ntvUpdateYuvData(mEgl,width,height,Ydt,YStride,UDt,UStride,VDt,VStride);
    }

    public void setContentMode(ContentMode mode)                    //设置contentmode
    {
        // ScaleToFill keeps the default 0, AspectFit sends 1 and AspectFill 2. These are the same
        // ints setContentMode(int) sends raw.
        int flag = 0;
        switch (mode)
        {
            case AspectFit:flag = 1;break;
            case AspectFill:flag = 2;break;
        }
        ntvSetContentMode(mEgl,flag);
    }

    public void setbFollowContentMode(boolean bFollow)                    //设置跟随图像mode和widthheight
    {
        ntvSetbFollowContentMode(mEgl,bFollow);
    }

    //说 明:移除滤镜
    public int delFilter(lxFilter filter) {
        return ntvDelFilter(mEgl, filter.getNativePtr());
    }

    public void cleanFilter()
    {
        // Unlike delFilter, which calls native code at once, clearing is wrapped in a Runnable
        // handed to native code through addRunnable, and no result is returned.
        addRunnable(new Runnable() {
            @Override
            public void run() {
                ntvCleanFilter(mEgl);
            }
        });
    }

    public int setFilter(lxFilter filter) {
        return ntvSetFilter(mEgl, filter.getNativePtr());
    }

    public void addRunnable(Runnable r) { ntvAddRunnable(mEgl, r); }

    public void setSplitScreen(int splCount) { ntvSetSplitScreen(mEgl, splCount); }

    public void setSplitScreen(int row, int col)                    //分屏函数2
    {
        // Maps a grid to a pane count: 1x1 gives 1, 2x1 gives 2, 3x1 gives 3, 2x2 gives 4, 3x2
        // gives 6 and 3x3 gives 9. Any other pair, such as 1x2 or 4x4, falls back to 1.
        int splCount = 1;
        if (row == 1 && col == 1) splCount = 1;
        else if (row == 2 && col == 1) splCount = 2;
        else if (row == 3 && col == 1) splCount = 3;
        else if (row == 2 && col == 2) splCount = 4;
        else if (row == 3 && col == 2) splCount = 6;
        else if (row == 3 && col == 3) splCount = 9;
        setSplitScreen(splCount);
    }

    public void setScale(float f)
    {
        // Clamps f into the caller range, then maps it linearly onto native 1..10. With the
        // default 1..10, f = 5.5 gives ratio 0.5 and native 5.5. With 2..4, f = 3 gives native
        // 5.5, and f = 7 clamps to 4, giving native 10. When min equals max the ratio is 0 and
        // native gets 1.
        if (f < mScaleMin) f = mScaleMin;
        else if (f > mScaleMax) f = mScaleMax;
        float ratio = mScaleMax > mScaleMin ? ((f - mScaleMin)/Math.abs(mScaleMax - mScaleMin)) : 0.0f;
        ntvSetScale(mEgl,1.0f + (9.0f * ratio));
    }

    public void setRotate(float f)
    {
        ntvHandleRotate(mEgl,f);
    }

    public void setRotateDx(float dx)
    {
        ntvSetRotateDx(mEgl,dx);
    }

    public void setLimtScale(float min, float max)                  //设置缩放范围
    {
        // Passing (0.5, 0.8) gives 1..1, which pins setScale at native 1. The current native scale
        // is not touched, but getScale reads it through the new range.
        mScaleMin = Math.max(1.0f,min);
        mScaleMax = Math.max(mScaleMin,max);
    }

    //说明:snapshot 扩展
    public int snapshot(int width, int height, int type, String path)
    {
        // Uses contentMode 0 and only registers the saved file with the system album. No caller
        // callback runs.
        return snapshot(width,height,type,path, 0, new BitmapCbk()
        {
            @Override
            public void onBitmapCbk(Bitmap bmp, int[] data, byte[] jpegBytes, int bpl, int len, String path, int imageType, String msg)
            {
                onUpdatePathToSysAlbum(path,bpl,len);
            }
        });
    }

    public int snapshot(int width, int height, int type, String path, BitmapCbk cbk) {
        return snapshot(width,height,type,path,0, cbk);
    }

    public int snapshot(int width, int height, int type, String path, SnapshotCbk cbk)
    {
        // Stored in a shared field, so a later call replaces the callback an earlier one will
        // reply to. No path and contentMode 2 are sent. The reply is passed on with imageType as
        // snapshot_magic, bpl and len as rotate and offsetX, zeros for offsetY and contentMode,
        // then the requested type.
        mSnapshotCbk = cbk;
        return ntvTakeSnapshot(mEgl, width, height, null, type, 2, new BitmapCbk()
        {
            @Override
            public void onBitmapCbk(Bitmap bmp, int[] data, byte[] jpegBytes, int bpl, int len, String path, int imageType, String msg)
            {
                if (mSnapshotCbk != null) mSnapshotCbk.onSnapshotCbk(imageType,bpl,len,0,0,type,data,path);
            }
        });
    }

    public int snapshot(int width, int height, int type, String path, int contentMode, BitmapCbk cbk) {
        // The result is first registered with the album, then forwarded unchanged to cbk, which
        // may be null.
        return ntvTakeSnapshot(mEgl, width, height, path, type, contentMode, new BitmapCbk() {
            @Override
            public void onBitmapCbk(Bitmap bmp, int[] data, byte[] jpegBytes, int bpl, int len, String path, int imageType, String msg) {
                onUpdatePathToSysAlbum(path,bpl,len);
                if (cbk != null) cbk.onBitmapCbk(bmp, data, jpegBytes, bpl, len, path, imageType, msg);
            }
        });
    }

    public void turnMirror(boolean x, boolean y) {
        ntvTurnMirror(mEgl, x, y);
    }

    public void setMirror(boolean x, boolean y) {
        ntvSetMirror(mEgl, x, y);
    }

    public long getRenderFps() { return ntvGetRenderFps(mEgl); }

    public long getFps() { return ntvGetFps(mEgl); }

    /**
     * Alias for getFps.
     */
    public long getCurFps() { return getFps(); }

    public void onRotateBegin() { ntvonRotateBegin(mEgl); }

    public void onRotateEnd() { ntvonRotateEnd(mEgl); }

    public void setVr3d(boolean vr)                                 //VR3d设置
    {
        // Turning VR on shows AspectFit content in a 2x1 split (two panes), and turning it off
        // restores ScaleToFill with one pane. Both paths overwrite any mode or split set earlier.
        bVr3d = vr;

        ContentMode mode;
        int splCount;

        if (bVr3d)
        {
            mode = ContentMode.AspectFit;
            splCount = 2;
        }
        else
        {
            mode = ContentMode.ScaleToFill;
            splCount = 1;
        }
        setContentMode(mode);
        setSplitScreen(splCount, 1);
    }

    /**
     * Toggles the cached flag, which only setVr3d changes, not direct setContentMode or
     * setSplitScreen calls.
     */
    public void trunVr3d() { setVr3d(!bVr3d); }

    public boolean getVr3d()
    {
        return bVr3d;
    }

    /**
     * Sends the raw int without checking it. The values 0, 1 and 2 match the enum overload.
     */
    public void setContentMode(int mode) { ntvSetContentMode(mEgl, mode); }

    public int getContentMode()             //说明:获取当前的content类型
    {
        return ntvGetContentMode(mEgl);
    }

    public int getSplitScreen()             //说明:获取当前的分屏数量
    {
        return ntvGetSplitScreen(mEgl);
    }

    public int startARecord(int width,int height,String file,String audioFile,boolean bUseMic,lxHwEncoder.ErrCallback cbk)
    {
        // Writes to file and audioFile, with no HwEncoderCallback installed.
        return createEncoder(width,height,file,audioFile,bUseMic,null,cbk);
    }

    public int startLRecord(int width,int height,boolean bUseMic,lxHwEncoder.HwEncoderCallback callback,lxHwEncoder.ErrCallback cbk)
    {
        // Passes no file names and installs the HwEncoderCallback instead.
        return createEncoder(width,height,null,null,bUseMic,callback,cbk);
    }

    public int createEncoder(int width,int height,String file,String audioFile,boolean bUseMic,lxHwEncoder.HwEncoderCallback callback,lxHwEncoder.ErrCallback cbk)
    {
        // Result codes: -1 when an encoder already exists, -2 when the encoder constructor throws,
        // -3 when it has no input surface, and otherwise ntvStartRec's result. Every failure after
        // construction releases the encoder and clears the field, so a later call can start again.
        if( mHwEncoder != null ) return -1;
        try
        {
            mHwEncoder = new lxHwEncoder(width,height,audioFile,file);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            mHwEncoder = null;
            return -2;
        }
        // Both callbacks are attached before native recording starts.
        mHwEncoder.errorCallback = cbk;
        mHwEncoder.callback = callback;

        Surface sf = mHwEncoder.getInputSurface();
        if( sf == null )
        {
            mHwEncoder.release();
            mHwEncoder = null;
            return -3;
        }
        // Mode 2 and mRecFps (25 unless setRanderFps changed it) are set before the input surface
        // is handed over.
        ntvSetRecordMode(mEgl,2,mRecFps);
        int res = ntvStartRec(mEgl, sf, bUseMic);
        if( res != 0 )
        {
            mHwEncoder.release();
            mHwEncoder = null;
        }
        return res;
    }

    @Keep
    private int addHwEncoderCount()
    {
        // Returns 0 when no encoder exists, as getHwEncoderCount does.
        if( mHwEncoder != null )
            return mHwEncoder.addEncoderCount();
        return 0;
    }

    @Keep
    private int getHwEncoderCount()
    {
        if( mHwEncoder != null )
            return mHwEncoder.getEncoderCount();
        return 0;
    }

    public int stopRecord()
    {
        // The field is cleared inside the lock, and the encoder is released on a new thread, so
        // this returns without waiting for the release. The result is ntvStopRec's code, or -2
        // when nothing is recording.
        synchronized (this)
        {
            if( mHwEncoder != null )
            {
                int res = ntvStopRec(mEgl);
                lxHwEncoder encoder = mHwEncoder;
                mHwEncoder = null;
                new Thread(()-> encoder.release()).start();
                return res;
            }
        }
        return -2;
    }

    @Keep
    public int getRecState()
    {
        // Returns 0 when no encoder exists.
        if( mHwEncoder != null ) return mHwEncoder.getRecordState();
        return 0;
    }

    @Keep
    public long getRecTimeMs()
    {
        if( mHwEncoder != null ) return mHwEncoder.getRecordingTime();
        return 0;
    }

    public float getRotate()
    {
        return ntvGetRotate(mEgl);
    }

    public float getScale()
    {
        float s = ntvGetScale(mEgl);
        // Inverse of setScale: native 5.5 with a 2..4 range gives 2 + (4.5/9)*2 = 3. The native
        // value is not clamped, so one outside 1..10 maps outside the caller range.
        return mScaleMin + ((s - 1.0f) / 9.0f) *  Math.abs(mScaleMax - mScaleMin);
    }

    public void requestRender()
    {
        ntvRequestRender(mEgl);
    }

    /*
     * native
     * * */
    @Keep
    private native long ntvInit(String key);

    /**
     * Each native method from here through ntvRelease takes the handle from ntvInit as its first
     * argument e.
     */
    @Keep
    private native void ntvOnSurfaceCreated(long e,Surface surface);

    @Keep
    private native void ntvOnSurfaceChanged(long e,Surface surface, int width, int height);

    @Keep
    private native void ntvOnSurfaceDestroyed(long e);

    @Keep
    private native void ntvAddRunnable(long e,Runnable r);

    @Keep
    private native int ntvUpdateBitmap(long e,Bitmap bitmap);

    @Keep
    private native int ntvUpdateYuv420P(long e,int width, int height, byte[] data);

    @Keep
    private native int ntvUpdateYuvData(long e, int width, int height, byte[] Ydt, int YStride, byte[] UDt, int UStride, byte[]VDt, int VStride);

    @Keep
    private native int ntvSetBackgroundColor(long e,int color);

    /**
     * Each caller passes a BitmapCbk as cbk. The SnapshotCbk overload of snapshot passes a null
     * path.
     */
    @Keep
    private native int ntvTakeSnapshot(long e, int width, int height, String path, int type, int contentMode, Object cbk);

    @Keep
    private native int ntvAddFilter(long e, long filter);

    @Keep
    private native int ntvDelFilter(long e,long filter);

    @Keep
    private native int ntvCleanFilter(long e);

    @Keep
    private native int ntvSetFilter(long e,long filter);

    @Keep
    private native void ntvSetContentMode(long e,int mode);

    @Keep
    private native void ntvSetbFollowContentMode(long e,boolean bUseFile);

    @Keep
    private native int ntvGetContentMode(long e);

    @Keep
    private native void ntvSetSplitScreen(long e,int splCount);

    @Keep
    private native int ntvGetSplitScreen(long e);

    @Keep
    private native void ntvHandleRotate(long e,float f);

    @Keep
    private native void ntvSetRotateDx(long e,float dx);

    @Keep
    private native void ntvSetScale(long e,float f);

    @Keep
    private native void ntvHandleDown(long e);

    @Keep
    private native void ntvHandleUp(long e);

    @Keep
    private native void ntvHandleFling(long e,float vx,float vy);

    @Keep
    private native void ntvHandleMove(long e,float vx, float vy);

    @Keep
    private native void ntvOnScaleBegin(long e,float x, float y);

    @Keep
    private native void ntvHandleScale(long e,float scaleFactor, float focusX, float focusY);

    @Keep
    private native void ntvOnScaleEnd(long e);

    @Keep
    private native float ntvGetRotate(long e);

    @Keep
    private native float ntvGetScale(long e);

    @Keep
    private native void ntvHandleDoubleTap(long e,float x, float y);

    @Keep
    private native void ntvHandleSingleTap(long e,float x, float y);

    @Keep
    private native void  ntvSetMirror(long e,boolean currentFlipX,boolean currentFlipY);

    @Keep
    private native void  ntvTurnMirror(long e,boolean x,boolean y);

    @Keep
    private native void ntvResetTransform(long e);

    @Keep
    private native void ntvRequestRender(long e);

    @Keep
    private native long ntvGetRenderFps(long e);

    @Keep
    private native long ntvGetFps(long e);

    @Keep
    private native void ntvonRotateBegin(long e);

    @Keep
    private native void ntvonRotateEnd(long e);

    @Keep
    private native void ntvSetRecordMode(long e, int useMode,int fps);

    @Keep
    private native int ntvStartRec(long e,Surface surface,boolean bUseMic);

    @Keep
    private native int ntvStopRec(long e);

    /**
     * Called from onDetachedFromWindow, after which mEgl is set to 0.
     */
    @Keep
    private native void ntvRelease(long e);

    /**
     * Mirrors the fields of a C struct tm, plus the minutes-west and DST fields of a timezone
     * record, and is filled by getTm. toString labels it utcTm whichever mode was asked for.
     */
    @Keep
    public static class lxTm
    {
        public int tm_sec = 0;      // 秒 (0-59)
        public int tm_min = 0;      // 分 (0-59)
        public int tm_hour = 0;     // 时 (0-23)
        public int tm_mday = 0;     // 月中的日子 (1-31)
        public int tm_mon = 0;      // 月 (0-11，0代表1月)
        public int tm_year = 0;     // 年 (年份减去1900)
        public int tm_wday = 0;     // 星期 (0-6，0代表星期日)
        public int tm_yday = 0;     // 年中的日子 (0-365，1月1日为0)
        public int tm_isdst = 0;    // 夏令时标志
        public long tm_gmtoff = 0;  // 格林尼治时间偏移
        public int tz_minuteswest = 0;
        public int tz_dsttime = 0;

        @Override
        public String toString()
        {
            return "utcTm{" + "tm_sec=" + tm_sec +", tm_min=" + tm_min +", tm_hour=" + tm_hour +", tm_mday=" + tm_mday +
                    ", tm_mon=" + tm_mon +", tm_year=" + tm_year +", tm_wday=" + tm_wday + ", tm_yday=" + tm_yday +
                    ", tm_isdst=" + tm_isdst + ", tm_gmtoff=" + tm_gmtoff +", tz_minuteswest=" + tz_minuteswest +
                    ", tz_dsttime=" + tz_dsttime + '}';
        }
    }

    /**
     * set changes a point in place, while add, sub, mul, div and center return new points and
     * leave it unchanged. div follows float rules, so a zero divisor gives Infinity or NaN instead
     * of throwing.
     */
    public static class lxPt2f
    {
        public float x = 0.0f;
        public float y = 0.0f;

        public void set(lxPt2f f) { x = f.x; y = f.y;}

        public void set(float x, float y) { this.x = x; this.y = y; }

        public lxPt2f add(lxPt2f f) { return new lxPt2f(x + f.x, y + f.y); }

        public lxPt2f add(float x,  float y) {  return new lxPt2f(this.x + x, this.y + y); }

        public lxPt2f sub(lxPt2f f) { return new lxPt2f(x - f.x, y - f.y); }

        public lxPt2f sub(float x,  float y) { return new lxPt2f(this.x - x, this.y - y); }

        public lxPt2f div(lxPt2f f) { return new lxPt2f(x / f.x, y / f.y); }

        public lxPt2f div(float x,  float y) { return new lxPt2f(this.x / x, this.y / y); }

        public lxPt2f mul(lxPt2f f) { return new lxPt2f(x * f.x, y * f.y); }

        public lxPt2f mul(float x,  float y) { return new lxPt2f(this.x * x, this.y * y); }

        /**
         * Halves both coordinates, e.g. (640, 480) gives (320, 240).
         */
        public lxPt2f center() { return new lxPt2f(x / 2,y/ 2); }

        public lxPt2f() {}

        public lxPt2f(float x, float y)
        {
            this.x = x;
            this.y = y;
        }
    }

    @Keep
    public static native lxTm getTm(boolean bUtc);
}
