/*
 * Places a view at a pixel offset with a fixed size, using top and left margins inside FrameLayout
 * layout parameters.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class LayoutUtils {

    // 定义静态方法 placeView，用于在父布局中放置视图
    public static void placeView(double x, double y, double width, double height, View view) {
        //在窗口中指定坐标(x,y)，宽高放置控件
        // 创建新的帧布局参数对象，指定视图的宽度和高度
        ViewGroup.MarginLayoutParams layoutParams = new FrameLayout.LayoutParams((int) width, (int) height);
        // The doubles are cast to int, which truncates, so x = 10.9 gives a left margin of 10. The
        // right and bottom margins are always 0.
        layoutParams.setMargins((int) x, (int) y, 0, 0);
        // 将布局参数应用到视图上
        view.setLayoutParams(layoutParams);
    }
}
