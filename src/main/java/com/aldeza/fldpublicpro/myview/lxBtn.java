/*
 * A Button that keeps a selected flag plus paired background resources and text colours for its
 * normal and selected states. Each setSel* method stores its pair and then calls setSel, which
 * stamps selectTime and goes through setMode to refreshStyle. refreshStyle's argument picks how
 * backgrounds are applied: true sets the matching resource directly, false builds a state-based
 * background through HexLogger. setMode passes modeFlag; setEnable passes the enabled flag.
 */
package com.aldeza.fldpublicpro.myview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.HexLogger;

public class lxBtn extends Button {
    public boolean selected = false;
    public boolean modeFlag = false;
    public boolean enabled  = true;
    public int normalBg = 0;
    public int selectedBg = 0;
    /**
     * Milliseconds when the button was last selected; 0 while unselected.
     */
    public long selectTime = 0L;

    public boolean holdFlag = false;
    public boolean reservedFlag = false;

    public Object tag = null;

    public int normalTextColor = 0;
    public   int selectedTextColor = 0;

    public Context context;
    public lxBtn(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public lxBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public lxBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setSelWithBg( boolean sele, int normalBg, int selectedBg){
        // Returning early when nothing changed skips a restyle and keeps the existing selectTime.
        if(this.selected == sele && this.normalBg == normalBg && this.selectedBg == selectedBg) return;
        this.normalBg = normalBg;
        this.selectedBg = selectedBg;
        setSel(sele);
    }

    public void setSelWithBgMode( boolean sele, boolean mode, int normalBg, int selectedBg){
        if(this.selected == sele && this.normalBg == normalBg && this.selectedBg == selectedBg) return;
        this.normalBg = normalBg;
        this.selectedBg = selectedBg;
        this.modeFlag = mode;
        setSel(sele);
    }

    /**
     * This variant has no early return, so it always restyles and restamps selectTime.
     */
    public void setSelWithColors(boolean sele, boolean mode,int normalTc, int selectedTc){
        this.modeFlag = mode;
        this.normalTextColor = normalTc;
        this.selectedTextColor = selectedTc;
        setSel(sele);
    }

    public final void refreshStyle(boolean enable){
        // 调整视图
        if(this.selectedBg != 0 || this.normalBg != 0){
            if (enable) {
                if(this.selected){
                    this.setBackgroundResource(this.selectedBg);
                }else  this.setBackgroundResource(this.normalBg);
            }else {
                if(this.selected){
                    // The current state's resource comes first and the other state's second.
                    HexLogger.setBackgroundStates(context, this, this.selectedBg, this.normalBg);
                }else  HexLogger.setBackgroundStates(context, this, this.normalBg, this.selectedBg);
            }
        }

        // The text colour is applied only when there is text.
        if(!TextUtils.isEmpty(getText())) {
            this.setTextColor(this.selected ? selectedTextColor : this.normalTextColor);
        }
    }

    public boolean toggleSel(){
        setSel(!this.selected);
        return this.selected;
    }

    public boolean getIsEnable(){
        return  this.enabled;
    }

    public boolean getSel(){
        return this.selected;
    }

    public void setEnable( boolean enable){
        this.enabled = enable;
        this.setClickable(enable);

        float alpha = enable ? 1.0f: 0.3f;
        this.setAlpha(alpha);
        refreshStyle(enable);
    }

    public void setMode(boolean selMode){
        this.modeFlag = selMode;
        refreshStyle( selMode);;
    }

    public void setSel(boolean sele){
        this.selected = sele;
        this.selectTime = this.selected ? System.currentTimeMillis() : 0L;
        // Without a context, only the flag and timestamp are recorded and no styling is done.
        if (context == null) return;
        setMode(modeFlag);
    }

}
