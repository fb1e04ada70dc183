/*
 * Step slider over 0 to 63 that places its thumb by mapping Value linearly onto the track between
 * two side insets, all sized from the width given to setLayoutParams. A tap on the left half
 * lowers Value by 1 and a tap on the right half raises it by 1, both through setValue, which
 * clamps, moves the thumb and redraws the number. mCallback hears of taps only while isSave is
 * true.
 */
package com.lorviro.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvevan.utils.SPUtils;
import com.lorviro.R;

import java.util.Locale;

public class lgCarSlider extends RelativeLayout
{
    public boolean              EnableTouch = true;                         //是否使能触摸
    public boolean              isSave = false;                             //是否需要保存
    public SeekbarCallback      mCallback;

    private float               indx = 0;                                   //seek左右间距
    /**
     * SlderWidth, ThWidth and indx keep these start values until setLayoutParams gets a
     * non-negative size; with 1, 1 and 0 the track span in setValue is 0, so the thumb sits at x
     * 0.
     */
    private float               SlderWidth = 1;
    private float               ThWidth = 1;                               //滑块的宽度
    private float               Value = 31.5f;
    private FrameLayout         seekbarth = null;
    private TextView            seekbartext = null;

    public static final float   MIN_VALUE = 0.0f;
    public static final float   MAX_VALUE = 63.0f;

    public interface SeekbarCallback
    {
        void currentVaule(lgCarSlider view, float vl);
    }

    private Context             mContext;

    public lgCarSlider(final Context context, final AttributeSet attrs)
    {
        super(context,attrs);

        final View mainview = LayoutInflater.from(context).inflate(R.layout.lg_car_slider, this,true);
        seekbarth  = (FrameLayout)mainview.findViewById(R.id.sliderth_layout);
        seekbartext  = (TextView)mainview.findViewById(R.id.slidertext);
        mContext = context;
        // The int cast truncates, so the start value 31.5 shows as 31, while setValue's %.0f
        // rounds half up and would show 32.
        seekbartext.setText(String.format(Locale.ENGLISH, "%d", (int)Value));

        if (isSave)     //是否需要保存
        {
            Value = (float)SPUtils.get(mContext, "value", Value);
            SPUtils.put(mContext, "value", Value);
        }
    }

    @Override
    public void setLayoutParams(final ViewGroup.LayoutParams  params)
    {
        super.setLayoutParams(params);

        // MATCH_PARENT and WRAP_CONTENT are negative, so only explicit pixel sizes resize the
        // thumb.
        if (params.width < 0 || params.height < 0) return;
        SlderWidth = params.width;
        // For a width of 1000 this gives a thumb about 18.7 wide and insets of about 113.9 on each
        // side.
        ThWidth    = SlderWidth * 0.018707482f;
        indx       = SlderWidth * 0.113945578f;

        // The size is the thumb width over 5 when the thumb is narrower than the height, else the
        // height over 6 by integer division, in scaled pixels.
        seekbartext.setTextSize( ThWidth < params.height ? (ThWidth / 5.0f) : (params.height / 6));

        RelativeLayout.LayoutParams  margin = new RelativeLayout.LayoutParams((int) ThWidth, params.height);
        margin.setMargins(0, 0, 0, 0);
        seekbarth.setLayoutParams(margin);

        setValue(Value);
    }

    public void setSaveVaule(boolean isSave)
    {
        this.isSave = isSave;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        super.onTouchEvent(event);
        if(EnableTouch){
            float x = event.getX();

            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    if (x<SlderWidth/2){
                        setValue(Value - 1);
                    }else {
                        setValue(Value + 1);
                    }
                    if (isSave && mCallback!=null)
                        mCallback.currentVaule(this, getValue());
                    break;
            }
        }
        // Returns true for every event so this view keeps the gesture, though only ACTION_DOWN
        // changes the value.
        return true;
    }

    public float getValue()
    {
        return Value;
    }

    public void setValue(final float vl)
    {
        float tmp = vl;

        if (tmp<MIN_VALUE)tmp=MIN_VALUE;
        else if (tmp>MAX_VALUE)tmp=MAX_VALUE;
        Value = tmp;

        // With width 1000 the span is 1000 - 18.7 - 227.9 = 753.4, so Value 31.5 maps to 0.5 *
        // 753.4 + 113.9, about 490.6.
        float OffsetX = (Value-MIN_VALUE) / (MAX_VALUE-MIN_VALUE) * (SlderWidth - ThWidth - indx*2) + indx;

        seekbarth.setX(OffsetX);

        seekbartext.setText(String.format(Locale.ENGLISH, "%.0f", Value));
    }

    public float getSeekPrecent()
    {
        return (Value-MIN_VALUE) / (MAX_VALUE-MIN_VALUE);
    }

    private void setValueOffsetX(float x)
    {
        // Inverse of the setValue mapping, taking a thumb-centre x, so the clamp bounds are
        // shifted by half a thumb.
        float OffsetWidth = SlderWidth - ThWidth - indx*2;
        if (OffsetWidth <= 0)
        {
            Log.e("setValueOffsetX()", "OffsetWidth 异常: " + OffsetWidth);
            return;
        }

        float OffsetX = x;
        if(OffsetX < ThWidth/2+indx)        OffsetX = ThWidth/2+indx;
        else if(OffsetX > SlderWidth - ThWidth/2-indx) OffsetX = SlderWidth - ThWidth/2-indx;

        // With width 1000, x 499.95 gives (499.95 - 9.35 - 113.9) / 753.4 * 63, about 31.5.
        Value = (OffsetX - ThWidth/2-indx) / (OffsetWidth) * (MAX_VALUE-MIN_VALUE) + MIN_VALUE;

        setValue(Value);
    }
}
