/*
 * Draws a horizontal slider from an inflated layout: a decrement button on the left, an increment
 * button on the right, and between them a track bar, a filled bar that grows to the thumb's
 * centre, and a round thumb. All geometry comes from setLayoutParams with explicit pixel sizes,
 * and thumbSize and trackWidth stay zero until then. setValue clamps the value, keeps only its
 * whole part, moves the thumb and resizes the filled bar. The buttons step by one and notify
 * listener on every click. A drag that starts near the thumb updates the value while it moves and
 * notifies listener only on release.
 */
package com.aldeza.fldpublicpro.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aldeza.fldpublicpro.R;

import java.util.Locale;

import unnamed.HexLogger;
import unnamed.LayoutUtils;

public class lx2bSlider extends FrameLayout implements View.OnClickListener {
    public Context context = null;
    public View rootView = null;
    public FrameLayout sliderLayout = null;
    public View bgView = null;

    public View rangeView = null;
    public ImageView thumbImage = null;

    public FrameLayout leftBtn = null;
    public ImageView leftImage = null;
    public TextView titleText = null;
    public FrameLayout rightBtn = null;
    public ImageView rightImage = null;

    public OnSliderChangeListener listener = null;

    public float viewWidth = 0.0f;
    public float viewHeight = 0.0f;
    public float trackWidth = 0.0f;

    public float contentHeight = 0.0f;
    public float thumbSize =0.0f;

    public float maxValue = 64.0f;
    public float minValue = 0.0f;
    /**
     * Computed once from the defaults above, this gives 32; setRange does not recompute it.
     */
    public float value = (maxValue - minValue) / 2.0f;
    public boolean enabled  = true;
    public boolean dragging = false;

    //region constructor

    public lx2bSlider(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public lx2bSlider(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lx2bSlider(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }
    //endregion

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        float pw = params.width;
        float ph = params.height;
        // Negative MATCH_PARENT or WRAP_CONTENT sizes skip layout entirely.
        if (pw < 0 || ph < 0) return;
        viewWidth = pw;
        viewHeight = ph;

        // Example with 400x100: vh40 25, vh50 50, vh30 30, vh90 = min(400,100)*0.9 = 90, tw110 99,
        // sw = 400-198 = 202. Each button column is therefore 99 wide, and the slider area is 202
        // wide between them.
        float vh40 = viewHeight / 4;
        float vh50 = viewHeight / 2;
        float vh30 = viewHeight * 0.3f;
        float vh90 = Math.min(viewWidth, viewHeight);
        vh90 *= 0.9f;
        float tw110 = vh90 *1.1f;
        float sw = viewWidth - tw110*2;
        float sh = viewHeight;

        trackWidth = sw;
        contentHeight = viewHeight;
        thumbSize   = vh50;

        LayoutUtils.placeView( 0, 0, viewWidth, vh30, titleText);

        LayoutUtils.placeView( tw110, (viewHeight-sh) / 2,sw, sh, sliderLayout);

        // The track and filled bars are a quarter of the height and vertically centred; the thumb
        // is a square half the height.
        LayoutUtils.placeView(0,(viewHeight-vh40) / 2,sw, vh40, bgView);
        LayoutUtils.placeView(0,(viewHeight-vh40) / 2,sw, vh40, rangeView);
        LayoutUtils.placeView(0,(viewHeight-vh50) / 2,vh50, vh50, thumbImage);

        LayoutUtils.placeView(0,0,tw110, viewHeight, leftBtn);
        LayoutUtils.placeView(viewWidth - tw110, 0,tw110, viewHeight, rightBtn);

        // The 90-px images are centred in their 99-px button columns, leaving a 4.5-px margin on
        // each side.
        LayoutUtils.placeView((tw110-vh90) / 2,(viewHeight - vh90) /2,vh90, vh90, leftImage);
        LayoutUtils.placeView((tw110-vh90) / 2,(viewHeight - vh90) /2,vh90, vh90, rightImage);

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, vh30 * 0.8f);

        HexLogger.setRoundBackground(0xff00aca9, 0, 0, vh50/2, thumbImage);
        HexLogger.setRoundBackground(0xffffffff, 0, 0, vh40/2, bgView);
        HexLogger.setRoundBackground(0xffff7200, 0, 0, vh40/2, rangeView);

        // Re-applies the current value so the thumb and filled bar follow the new sizes.
        setValue(value);
    }

    /**
     * Uses the measured widths of the thumb and track bar rather than the stored fields. Example:
     * bar 202, thumb 50 gives 152 px of travel, so tx 76 is 0.5, which is 32 on a 0..64 range.
     */
    private void setOfsetX(float tx){
        float thumbSize = thumbImage.getWidth();
        float trackWidth = bgView.getWidth() - thumbSize;

        if (tx <= 0) {
            tx = 0;
        } else if (tx >= trackWidth) {
            tx = trackWidth;
        }

        tx =(tx - 0) / trackWidth;

        float value = tx * (maxValue - minValue);
        value = minValue + value;
        setValue(value);
    }

    //region private

    public final void initViews(Context context){
        this.context = context;

        // The layout is attached to this view; the filled bar and title start hidden, and both
        // buttons route their clicks to onClick.
        this.rootView = LayoutInflater.from(context)
                .inflate(R.layout.lx_2b_slder, this, true);

        this.sliderLayout = rootView.findViewById(R.id.lx2bSlderView);
        this.bgView = rootView.findViewById(R.id.lx2bSlderViewBg);
        this.rangeView = rootView.findViewById(R.id.lx2bSlderViewQj);
        this.rangeView.setVisibility(View.GONE);
        this.thumbImage = rootView.findViewById(R.id.lx2bSlderViewThImg);

        this.leftBtn = rootView.findViewById(R.id.lx2bSlderViewLBtn);
        this.leftImage = rootView.findViewById(R.id.lx2bSlderViewLimg);
        this.titleText = rootView.findViewById(R.id.lx2bSlderViewTitle);
        this.titleText.setVisibility(View.GONE);
        this.rightBtn = rootView.findViewById(R.id.lx2bSlderViewRBtn);
        this.rightImage = rootView.findViewById(R.id.lx2bSlderViewRimg);

        this.leftBtn.setOnClickListener(this);
        this.rightBtn.setOnClickListener(this);
    }

    //endregion

    //region public

    public void setTitleShow(boolean show){
        int visibility = show ? VISIBLE : GONE;
        titleText.setVisibility(visibility);
    }

    public void setValue(float value){
        if (value <= minValue) value = minValue;
        else if (value >= maxValue) value=  maxValue;
        // The int cast truncates toward zero, so 12.7 becomes 12, and the title then prints it
        // with no decimals.
        this.value = (int)value;

        float thumbSize = this.thumbSize;
        float trackWidth = this.trackWidth;

        // The thumb travels trackWidth minus its own size. Example: 202 and 50 with value 32 of
        // 0..64 give 152*0.5 = 76.
        float offsetX = 0 + (trackWidth - thumbSize - 0) *
                ((this.value - minValue) / (maxValue - minValue));
        thumbImage.setX(offsetX);

        titleText.setText(String.format(Locale.ENGLISH,"%.0f",this.value));

        float vh40 = contentHeight / 4;
        float vh10= (contentHeight-vh40) / 2.0f;
        // The filled bar ends at the thumb's centre: 76 + 25 = 101 px in the example above.
        float tw = offsetX + thumbSize/2;
        LayoutUtils.placeView( 0, vh10,tw, vh40, rangeView);
    }

    /**
     * The endpoints may come in either order; re-applying the value clamps it into the new range.
     */
    public void setRange(float valueA, float valueB){
        this.maxValue = Math.max(valueA, valueB);
        this.minValue = Math.min(valueA, valueB);
        setValue(value);
    }

    public float getPercent() {
        return (value - minValue) / (maxValue - minValue);
    }

    /**
     * The enabled flag also gates onTouchEvent; disabled state is shown at 30% opacity.
     */
    public void setEnable(boolean e){
        enabled = e;
        float alpha = e ? 1.0f : 0.3f;
        this.setAlpha(alpha);
        this.setClickable(enabled);
        this.leftBtn.setClickable(enabled);
        this.rightBtn.setClickable(enabled);
    }

    //endregion

    //region listener

    public interface  OnSliderChangeListener{
        void  onValueChanged(lx2bSlider sender);
    }

    //endregion

    //region unusual

    @Override
    public void onClick(View view) {
        // setValue clamps, so a click at either end leaves the value unchanged, yet listener is
        // still called after every click.
        if(view == this.leftBtn){
            setValue(value - 1);
        }else if(view == this.rightBtn){
            setValue(value + 1);
        }

        if(listener != null){
            listener.onValueChanged(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        // When disabled, the event is not consumed, although super has already seen it.
        if(!enabled) return  false;
        float scrX = event.getX();
        // Converts the x coordinate from this view's space into sliderLayout's space, the space
        // thumbImage.getX() uses.
        float offsetX = scrX - this.sliderLayout.getLeft();

        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // The hit window spans 1.5 thumb widths either side of the thumb's centre.
                // Example: thumb 50 wide at x 76 has its centre at 101, so the window is 26..176.
                float vw = thumbImage.getWidth();
                float tx = thumbImage.getX();
                // only start dragging when touching near the thumb
                dragging = offsetX > (tx + vw/2f)-vw*1.5f &&
                        offsetX < (tx + vw/2f)+vw*1.5f;
                break;
            case MotionEvent.ACTION_UP:
                // The dragging flag is not cleared here, but the next ACTION_DOWN recomputes it.
                if(dragging){
                    setOfsetX(offsetX);
                    if(listener != null){
                        listener.onValueChanged(this);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(dragging) {
                    setOfsetX(offsetX);
                }
                break;
        }

        return true;
    }

    //endregion
}
