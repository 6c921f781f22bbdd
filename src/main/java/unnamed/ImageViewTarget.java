package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class ImageViewTarget extends ViewTarget {

    //定义ImageViewTarget子类的构造函数，用于初始化父类ViewTarget中的
    //ImageView 对象。
    public ImageViewTarget(ImageView imageView) {
        super(imageView); // 调用父类构造函数初始化 ImageView 对象
    }

    @Override
    public void onResourceReady(Object obj) {
        // obj must be a Bitmap or null; any other type throws ClassCastException.
        setBitmap((Bitmap)obj); // 调用setBitmap方法设置位图资源
    }

    // 定义setBitmap方法，用于设置 ImageView 的位图
    public void setBitmap(Bitmap bitmap) {
        ((ImageView) view).setImageBitmap(bitmap); // 将位图设置到 ImageView 中
    }
}
