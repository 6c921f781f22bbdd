package com.aldeza.fldpublicpro.myview;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;

/**
 * Image button: the ImageView counterpart of lxBtn, with a selected flag and a nor/sel background
 * pair. Disabled it is dimmed to 30% and not clickable.
 */
public class lxImg extends ImageView {
    public boolean selected = false;
    public boolean enabled = true;
    public int normalBg = 0;
    public int selectedBg = 0;

    public lxImg(@NonNull Context context) {
        super(context);
    }

    public void setSelWithBg(boolean sele, int normalBg, int selectedBg) {
        this.normalBg = normalBg;
        this.selectedBg = selectedBg;
        setSel(sele);
    }

    public void setSel(boolean sele) {
        this.selected = sele;
        int bg = sele ? selectedBg : normalBg;
        if (bg != 0) setBackgroundResource(bg);
    }

    public void setEnable(boolean enable) {
        this.enabled = enable;
        setClickable(enable);
        setAlpha(enable ? 1.0f : 0.3f);
    }
}
