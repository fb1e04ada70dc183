/*
 * Single-line input row that places an EditText, a clear icon, a password-visibility icon and a
 * short divider inside the size given to setLayoutParams. setType picks the mode: TEXT shows the
 * clear icon, PASW shows the eye and divider and starts with the password masked. The clear icon
 * empties the field, and the eye toggles masking, in PASW mode only. The field's right padding is
 * one or two icon widths from IpuH, set during layout, so typed text stops short of the icons.
 */
package com.lorviro.myview;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorviro.R;

public class lgInputView extends FrameLayout
{
    public enum Type        //输入框类型
    {
        TEXT,               //普通输入框
        PASW,               //密码输入框
    }

    /**
     * True while a PASW field shows its text; setPwdEditState keeps it in step with the input type
     * and eye drawable.
     */
    public boolean          bShowPwd = false;

    private class  lgSize           //自定义大小
    {
        float w = 0;
        float h = 0;

        public lgSize(){}
        public lgSize(float wvl, float hvl){w = wvl; h = hvl;}
        public void set(float wvl, float hvl){w = wvl; h = hvl;}
    }

    private static final String     TAG = "lgInputView";
    private Context                 Cntx = null;
    private View                    mView = null;
    private EditText                mEdit = null;
    private ImageView               mImgP = null;
    private ImageView               mImgC = null;
    private View                    mLine = null;
    private Type                    mType = Type.TEXT;
    /**
     * Icon side and padding unit, equal to the field height; 0 until the first layout.
     */
    private float                   IpuH = 0;
    private lgSize                  mSize = null;

    public lgInputView(@NonNull Context context)
    {
        super(context);
        Init(context);
    }
    public lgInputView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        Init(context);
    }

    public lgInputView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    private void Init(final Context context)
    {
        Cntx = context;

        mView = LayoutInflater.from(context).inflate(R.layout.lg_input_view,this,true);
        mEdit = (EditText)mView.findViewById(R.id.lgInputViewEdit);
        mImgP = (ImageView)mView.findViewById(R.id.lgInputViewPwdImg);
        mImgC = (ImageView)mView.findViewById(R.id.lgInputViewCroImg);
        mLine = mView.findViewById(R.id.lgInputViewLine);

        // Icons and divider stay hidden until setType chooses a mode.
        mImgP.setVisibility(GONE);
        mImgP.setClickable(true);
        mImgP.setOnClickListener(OnBtnClickListener);
        mImgC.setVisibility(GONE);
        mImgC.setClickable(true);
        mImgC.setOnClickListener(OnBtnClickListener);

        mLine.setVisibility(GONE);
    }

    private static void setViewFLayout(float x, float y, float w, float h, View view)
    {
        FrameLayout.LayoutParams margin = new FrameLayout.LayoutParams((int)w, (int)h);
        margin.setMargins((int)x, (int)y, 0, 0);
        view.setLayoutParams(margin);
    }

    private View.OnClickListener        OnBtnClickListener = new View.OnClickListener()    //点击监听
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                // Flips the current bShowPwd, only in PASW mode.
                case R.id.lgInputViewPwdImg:
                {
                    if (mEdit != null && mType == Type.PASW)
                        setPwdEditState(!bShowPwd);
                }
                break;

                case R.id.lgInputViewCroImg:
                {
                    if (mEdit != null)
                        mEdit.setText("");
                }
                break;
            }
        }
    };

    private void setPwdEditState(boolean show)
    {
        bShowPwd = show;
        if(bShowPwd)
        {
            // Both variants keep TYPE_CLASS_TEXT; only the variation switches between visible and
            // masked password.
            mEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mImgP.setBackgroundResource(R.drawable.edit_eye_open);
        }
        else
        {
            mEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mImgP.setBackgroundResource(R.drawable.edit_eye_close);
        }
    }

    @Override
    public void setLayoutParams(final ViewGroup.LayoutParams  params)
    {
        super.setLayoutParams(params);

        if (params.width < 0 || params.height < 0)
            return;
        // mSize is created on the first valid layout and reused afterwards.
        if (mSize == null)mSize = new lgSize(params.width, params.height);
        else mSize.set(params.width, params.height);

        if (mSize.w < 0 || mSize.h < 0 || mView == null)
            return;

        float x = mSize.w;
        float y = mSize.h;
        float eH = 0,eW = 0,lH = 0,idn = 0;

        // Example with 691.2 by 150: idn 15, a 661.2 by 120 field at (15, 15) and a divider 72
        // high.
        idn = y * 0.1f;
        eH = y - idn * 2;                   //编辑框高度
        eW = x - idn * 2;                   //编辑框宽度
        lH = eH * 0.6f;
        IpuH = eH;
        setViewFLayout((x-eW)/2, (y-eH)/2, eW, eH, mEdit);
        // The clear icon is the rightmost square in the field, at x 556.2 in the example; the eye
        // is one icon further left at 436.2, and the divider is centred on the clear icon's left
        // edge.
        setViewFLayout((x-eW)/2 + eW - eH, (y-eH)/2, eH, eH, mImgC);
        setViewFLayout((x-eW)/2 + eW - eH * 2, (y-eH)/2, eH, eH, mImgP);
        setViewFLayout((x-eW)/2 + eW - eH - 1, (y-lH)/2, 2, lH, mLine);

        // Raw pixel text size, 48 for a 120 high field.
        mEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, eH / 2.5f);

        // Re-apply the right padding for the new IpuH; the typed text and the eye's state stay.
        mEdit.setPadding(10, 0, (int)(IpuH * (mType == Type.PASW ? 2 : 1)), 0);
    }

    private String  mText = "";
    private String  mHint = "";
    public void setType(final Type type, final String text, final String Hint)
    {
        mType = type;
        mText = text;
        mHint = Hint;

        // Null text or hint is shown as empty but stored as given.
        mEdit.setText(text == null ? "" : text);
        mEdit.setHint(Hint == null ? "" : Hint);

        // PASW reserves two icon widths of right padding though it hides the clear icon, leaving
        // room for the eye and divider.
        mEdit.setPadding(10, 0, (int)(IpuH * (mType == Type.PASW ? 2 : 1)), 0);

        if (mType == Type.TEXT)
        {
            mEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            mImgC.setBackgroundResource(R.drawable.edit_clean);
            mImgC.setVisibility(VISIBLE);
            mLine.setVisibility(GONE);
            mImgP.setVisibility(GONE);
        }
        else if (mType == Type.PASW)
        {
            // Each PASW setType starts masked, undoing any earlier reveal.
            mImgC.setVisibility(GONE);
            mLine.setVisibility(VISIBLE);
            mImgP.setVisibility(VISIBLE);
            setPwdEditState(false);
        }
    }

    public void cleanText()
    {
        if (mEdit != null)
            mEdit.setText("");
    }

    public String getText()
    {
        // Returns an empty string when mEdit is null.
        return mEdit != null ? mEdit.getText().toString() : "";
    }
}
