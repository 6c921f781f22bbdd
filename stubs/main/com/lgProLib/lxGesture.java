// Stand-in for com.lgProLib.lxGesture, the maker's hand-gesture detector (a native model in the maker's
// library, not in the tree, served by no registry). It keeps the called members: Detect looks at the frame
// it is given and finds no gesture (an empty list), since no detection model is available here; Destroy
// releases nothing. Class ids the app acts on: 2 = record, 3 = photo.
package com.lgProLib;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class lxGesture {
    /** One detected hand gesture: its class id and score. */
    public static class lxBox {
        public int classname;
        public float score;

        public String getClasName() {
            return String.valueOf(classname);
        }
    }

    public lxGesture(Context context) {
    }

    /** argb: width x height pixels; fmtFlag tells the pixel order. Finds nothing: no model here. */
    public List<lxBox> Detect(int[] argb, int width, int height, boolean fmtFlag) {
        return new ArrayList<lxBox>();
    }

    public void Destroy() {
    }
}
