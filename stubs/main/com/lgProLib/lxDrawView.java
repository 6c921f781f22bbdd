// Stand-in for com.lgProLib.lxDrawView, a view of the maker's gesture library (not in the tree, served by
// no registry). The app only inflates it from the layout and shows or hides it (a debug overlay for the
// gesture detector's boxes); a plain View does that.
package com.lgProLib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class lxDrawView extends View {
    public lxDrawView(Context context) {
        super(context);
    }

    public lxDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
