/*
 * In-layout dialog card that lays out a title, a prompt, up to three lgInputView rows and a
 * cancel/confirm button row in pixels computed from the size passed to setLayoutParams. setType
 * stores the type, id, title, text and hints, then sizes and positions every child;
 * setLayoutParams replays it with the stored values and hides the dialog, and the show overloads
 * run it and make the dialog visible. Button clicks report Cancel or Confirm to Interface with the
 * id given to setType. Preset input texts and types must be set before setType, since it copies
 * them into the input rows, and dismiss clears the texts.
 */
package com.lorviro.myview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorviro.R;

public class lgDialog extends FrameLayout {

    public enum Type        //对话款类型
    {
        Notitle,            //无标题，中心提示内容
        Prompt,             //有标题，中心提示内容
        Iput1,              //1个输入框+提示
        Iput2,              //2个输入框+提示
        Iput3,              //3个输入框+提示
    }

    public enum Even        //对话框事件
    {
        Null,               //未按下
        Cancel,             //取消
        Confirm,            //确定
    }

    public interface lgDialogInterface
    {
        void lgDialogCallback(lgDialog dialog, Even even, int id );    //回调接口
    }

    private int                     mID = -1;
    private Type                    mType = Type.Prompt;
    /**
     * Receives button events; while null, clicks only hide the dialog on Cancel.
     */
    public lgDialogInterface        Interface = null;

    /**
     * Holds the dialog's pixel size as floats; starts at 0 by 0 and is set from int layout params.
     */
    private class  lgSize         //自定义大小
    {
        float w = 0;
        float h = 0;

        public lgSize(){}
        public lgSize(int wv, int hv){w = wv; h = hv;}
        public void set(int wv, int hv){w = wv; h = hv;}
    }
    private lgSize                  mSize = new lgSize();
    private static final String     TAG = "lgDialog";
    private Context                 Cntx = null;
    private View                    mMainView = null;
    private FrameLayout             mCardView = null;
    private TextView                TitleText = null;   //对话框标题
    private TextView                PromptText = null;  //提示信息
    private lgInputView             lgIpEdit0 = null;   //输入框
    private lgInputView             lgIpEdit1 = null;   //输入框
    private lgInputView             lgIpEdit2 = null;   //输入框
    private View                    BotmLine = null;    //按钮上面的线
    private View                    MidLine = null;     //两个按钮中间的线
    private TextView                CancelBtn = null;   //取消
    private TextView                CommitBtn = null;   //确定

    public lgDialog(@NonNull Context context) {
        super(context);
        init(context);
    }
    public lgDialog(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lgDialog(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Called from every constructor; inflates lg_dialog into this view and routes both button
     * clicks to one listener.
     */
    private void init(final Context context)
    {
        Cntx = context;

        mMainView = LayoutInflater.from(context).inflate(R.layout.lg_dialog, this,true);
        mCardView = (FrameLayout)mMainView.findViewById(R.id.lgDialogCardView);
        TitleText = (TextView)mMainView.findViewById(R.id.lgDialogTieleText);
        PromptText = (TextView)mMainView.findViewById(R.id.lgDialogPromptText);
        lgIpEdit0 = (lgInputView)mMainView.findViewById(R.id.lgDialogIputView0);
        lgIpEdit1 = (lgInputView)mMainView.findViewById(R.id.lgDialogIputView1);
        lgIpEdit2 = (lgInputView)mMainView.findViewById(R.id.lgDialogIputView2);
        BotmLine  = mMainView.findViewById(R.id.lgDialogBotmLine);
        MidLine   = mMainView.findViewById(R.id.lgDialogMidLine);
        CancelBtn = (TextView)mMainView.findViewById(R.id.lgDialogCancelBtn);
        CommitBtn = (TextView)mMainView.findViewById(R.id.lgDialogCommitBtn);

        CancelBtn.setOnClickListener(OnBtnClickListener);
        CommitBtn.setOnClickListener(OnBtnClickListener);
    }

    /**
     * View.setBackground needs API 16; the card's background becomes a solid rounded rectangle.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void setRadius(int Color, float Radius, View view)
    {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color);
        gd.setCornerRadius(Radius);
        view.setBackground(gd);
    }

    /**
     * Truncates each float to int pixels and places the view by its top and left margins.
     */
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
            Even even = Even.Null;
            // The id is captured before dismiss resets mID, so the callback still gets the id this
            // dialog was shown with.
            int tmpId = mID;
            switch (v.getId())
            {
                case R.id.lgDialogCancelBtn:    even = Even.Cancel;     break;
                case R.id.lgDialogCommitBtn:    even = Even.Confirm;    break;
                default:return;
            }

            //dismiss()会将mID置为-1
            if (even != Even.Confirm)
                dismiss();

            // By now Cancel has hidden the dialog, while Confirm leaves it visible with its input
            // text, so the callback can still read getIputText and closing it is left to the
            // callback through dismiss.
            if (Interface != null)
                Interface.lgDialogCallback(lgDialog.this, even, tmpId );    //回调对话框事件
        }
    };

    @Override
    public void setLayoutParams(final ViewGroup.LayoutParams  params)
    {
        super.setLayoutParams(params);

        // Negative sizes and calls made before init has inflated the layout are ignored.
        if (params.width < 0 || params.height < 0 || mMainView == null)
            return;

        mSize.set(params.width, params.height);
        // Replays the last stored type, id and strings; before any setType these are Prompt, -1
        // and empty strings.
        setType(mType, mID, mTitle, mText, mHint1, mHint2);
        // Every accepted layout change leaves the dialog hidden, so show has to follow it.
        setVisibility(GONE);
    }

    public int getmID()
    {
        return mID;
    }

    /**
     * Index 0 to 2 selects an input row; any other index, or a null text, yields an empty string.
     */
    public String getIputText(final int indx)
    {
        String Iput = "";
        switch (indx)
        {
            case 0: if (lgIpEdit0 != null) Iput = lgIpEdit0.getText(); break;
            case 1: if (lgIpEdit1 != null) Iput = lgIpEdit1.getText(); break;
            case 2: if (lgIpEdit2 != null) Iput = lgIpEdit2.getText(); break;
        }
        if (Iput == null) Iput = "";
        return Iput;
    }

    public void setCancelText(final String text)
    {
        if (CancelBtn != null)
            CancelBtn.setText(text);
    }
    public void setCommitText(final String text)
    {
        if (CommitBtn != null)
            CommitBtn.setText(text);
    }

    /**
     * Preset contents for the three input rows; setType writes them into the rows and dismiss sets
     * them back to null, so each show with preset text needs a new setInputText call first.
     */
    private String IptText0 = null;
    private String IptText1 = null;
    private String IptText2 = null;

    /**
     * Input type per row, applied by setType; unlike the texts these persist across dismiss.
     */
    private lgInputView.Type IptEditT0 = lgInputView.Type.TEXT;
    private lgInputView.Type IptEditT1 = lgInputView.Type.TEXT;
    private lgInputView.Type IptEditT2 = lgInputView.Type.TEXT;

    public void setInputText(final String t0)
    {
        IptText0 = t0;
    }

    public void setInputText(final String t0, final String t1)
    {
        IptText0 = t0;
        IptText1 = t1;
    }

    public void setInputText(final String t0, final String t1, final String t2)
    {
        IptText0 = t0;
        IptText1 = t1;
        IptText2 = t2;
    }

    public void setInputType(final lgInputView.Type t0)
    {
        IptEditT0 = t0;
    }

    public void setInputType(final lgInputView.Type t0, lgInputView.Type t1)
    {
        IptEditT0 = t0;
        IptEditT1 = t1;
    }

    public void setInputType(final lgInputView.Type t0, lgInputView.Type t1, lgInputView.Type t2)
    {
        IptEditT0 = t0;
        IptEditT1 = t1;
        IptEditT2 = t2;
    }

    /**
     * Resets mID to -1 and clears the preset texts, then hides the soft keyboard for this view's
     * window before hiding the dialog.
     */
    public void dismiss()
    {
        mID = -1;
        IptText0 = IptText1 = IptText2 = null;

        InputMethodManager inputmanger = (InputMethodManager) Cntx.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputmanger.hideSoftInputFromWindow(getWindowToken(), 0); //隐藏键盘

        setVisibility(GONE);
    }

    public void show(final Type type, final int mid, final String title)
    {
        setType(type, mid,title, null, null, null);
        setVisibility(VISIBLE);
    }

    public void show(final Type type, final int mid, final String title, final String text)
    {
        setType(type,mid,title, text, null, null);
        setVisibility(VISIBLE);
    }

    public void show(final Type type, final int mid, final String title, final String text, final String hint1)
    {
        setType(type, mid, title, text, hint1, null);
        setVisibility(VISIBLE);
    }

    public void show(final Type type, final int mid, final String title, final String text, final String hint1, final String hint2)
    {
        setType(type, mid, title, text, hint1, hint2);
        setVisibility(VISIBLE);
    }

    /**
     * Shows whatever layout the last setType produced.
     */
    public void show()
    {
        setVisibility(VISIBLE);
    }

    private String              mTitle = "";    //保存参数，setLayoutParams时重新布局
    private String              mText = "";
    private String              mHint1 = "";
    private String              mHint2 = "";
    public void setType(final Type type, final int mid, final String title)
    {
        setType(type,mid,title, null, null, null);
    }

    public void setType(final Type type, final int mid, final String title, final String text)
    {
        setType(type,mid,title, text, null, null);
    }

    public void setType(final Type type, final int mid, final String title, final String text, final String hint1)
    {
        setType(type,mid,title, text, hint1, null);
    }

    /**
     * Every parameter is stored even when layout is skipped, so a later setLayoutParams can replay
     * it.
     */
    public void setType(final Type type, final int mid,final String title, final String text, final String hint1, final String hint2)
    {
        mType = type;
        mID = mid;
        mTitle = title;
        mText  = text;
        mHint1 = hint1;
        mHint2 = hint2;

        if (mSize.w < 0 || mSize.h < 0 || mMainView == null)
            return;

        final float x = mSize.w;
        final float y = mSize.h;

        // Card width is 40% of the width, capped at 850; the first height of 0.7 times that only
        // feeds rH, a third of it capped at 150. Example: a 1920 by 1080 size gives cvW 768, cvH
        // 537.6 and rH 150.
        final float cvW = Math.min(x * 0.4f, 850);   //对话框宽度
        float cvH = cvW * 0.7f;                     //对话框高度
        final float rH  = Math.min(cvH / 3, 150);    //一个输入框的高度
        // ofy of -1 means no vertical position has been chosen yet. rowY accumulates the vertical
        // offset of rows inside the card.
        float ofy = -1,rowY = 0,pH;
        // Rows are 90% of the card width and centred by a (cvW-etW)/2 left margin, 38.4 for cvW
        // 768.
        final float etW = cvW * 0.9f;

        // Every content row except the title starts hidden; each type branch reveals only its own
        // rows.
        TitleText.setVisibility(View.VISIBLE);
        PromptText.setVisibility(View.GONE);
        lgIpEdit0.setVisibility(View.GONE);
        lgIpEdit1.setVisibility(View.GONE);
        lgIpEdit2.setVisibility(View.GONE);

        TitleText.setText(mTitle);
        // Each branch sets cvH to the sum of its visible rows plus one rH of buttons: Notitle is a
        // 1.5 rH prompt, Prompt a rH title and 2 rH prompt, and the input types a title plus one
        // rH per input. Any other type, including null, returns after the visibility changes
        // without laying out.
        if (mType == Type.Notitle)
        {
            TitleText.setVisibility(View.GONE);
            cvH = rH * 2.5f;
            ofy = (y - cvH) / 2.0f;

            PromptText.setVisibility(View.VISIBLE);
            PromptText.setText(text);
        }
        else if (mType == Type.Prompt)
        {
            cvH = rH * 4;
            ofy = (y - cvH) / 2.0f;

            PromptText.setVisibility(View.VISIBLE);
            PromptText.setText(text);
        }
        else if (mType == Type.Iput1)
        {
            cvH = rH * 3.0f;

            lgIpEdit0.setVisibility(View.VISIBLE);
        }
        else if (mType == Type.Iput2)
        {
            cvH = rH * 4.0f;

            lgIpEdit0.setVisibility(View.VISIBLE);
            lgIpEdit1.setVisibility(View.VISIBLE);
        }
        else if (mType == Type.Iput3)
        {
            cvH = rH * 5.0f;

            lgIpEdit0.setVisibility(View.VISIBLE);
            lgIpEdit1.setVisibility(View.VISIBLE);
            lgIpEdit2.setVisibility(View.VISIBLE);
        }
        else return;

        if (ofy < 0)    //未指定垂直位置时，卡片中心放在上方三分之一处
        {
            ofy = y / 3 - cvH / 2;
        }

        // Centres the card horizontally; in the example ofy is (1080 - 600) / 2 = 240 for Prompt
        // and 1080 / 3 - 300 = 60 for Iput2.
        setViewFLayout((x-cvW) / 2, ofy, cvW, cvH, mCardView);
        // Corner radius is a third of a row, 50 for rH 150.
        setRadius(Color.WHITE, rH / 3, mCardView);

        // Every row is positioned, but only visible rows advance rowY. The -0.1 * rH shift pulls
        // each row up by a tenth of a row.
        setViewFLayout((cvW-etW) / 2, rowY, etW, rH, TitleText);
        // Trace for Iput2 with rH 150: the title leaves rowY at 150, the hidden prompt adds
        // nothing, the inputs sit at 135 and 285 and rowY ends at 450, where the buttons start,
        // filling the 600 card.
        rowY += TitleText.getVisibility() == VISIBLE ? rH : 0;

        // Without a title the prompt takes 1.5 rows, matching the 2.5 rH Notitle card.
        pH = TitleText.getVisibility() == VISIBLE ? rH * 2 : rH * 1.5f;
        setViewFLayout((cvW-etW) / 2, rowY-0.1f * rH, etW, pH, PromptText);
        rowY += PromptText.getVisibility() == VISIBLE ? pH : 0;

        setViewFLayout((cvW-etW) / 2, rowY-0.1f * rH, etW, rH, lgIpEdit0);
        rowY += lgIpEdit0.getVisibility() == VISIBLE ? rH : 0;

        setViewFLayout((cvW-etW) / 2, rowY-0.1f * rH, etW, rH, lgIpEdit1);
        rowY += lgIpEdit1.getVisibility() == VISIBLE ? rH : 0;

        setViewFLayout((cvW-etW) / 2, rowY-0.1f * rH, etW, rH, lgIpEdit2);
        rowY += lgIpEdit2.getVisibility() == VISIBLE ? rH : 0;

        // The 2 px divider straddles rowY, and the vertical divider is centred on the split
        // between the two half-width buttons.
        setViewFLayout(0, rowY-1, cvW, 2, BotmLine);
        setViewFLayout(cvW/2-1, rowY, 2, rH, MidLine);
        setViewFLayout(0, rowY, cvW/2, rH, CancelBtn);
        setViewFLayout(cvW/2, rowY, cvW/2, rH, CommitBtn);

        // Sizes are raw pixels tied to rH, about 51.7 for the title and buttons at rH 150.
        TitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rH / 2.9f);
        PromptText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rH / 3f);
        CancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, rH / 2.9f);
        CommitBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, rH / 2.9f);

        // The first input shows the text argument as its hint, the others hint1 and hint2; hidden
        // rows still get their type and text.
        lgIpEdit0.setType(IptEditT0, IptText0, text);
        lgIpEdit1.setType(IptEditT1, IptText1, hint1);
        lgIpEdit2.setType(IptEditT2, IptText2, hint2);
    }
}
