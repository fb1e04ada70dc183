/*
 * Two-axis joystick-style view: it lays out a round base, a padded slider area and a thumb as
 * children, maps touch positions inside that area to an x and a y value within configurable
 * ranges, and maps values back to a thumb position. Geometry is computed only in setLayoutParams
 * from explicit pixel sizes. setValue turns a value pair into view coordinates and passes them to
 * setValueOffset, which touch events also call, so both paths share its clamping, dead-zone
 * snapping and thumb placement. A gesture starts only when touch down lands inside the slider-area
 * circle; release returns the base and may recentre the values. The single Interface field
 * receives DOWN, MOVE, UP or SET.
 */
package com.lorviro.myview;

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

import com.lorviro.R;

import java.util.Locale;

public class LgHraeSlider extends FrameLayout {
    private final String TAG = "lgHraeSlider";
    public boolean EnCircular = true;           // 圆形估值
    public boolean MiddleExVl = true;           // 初始x轴中值为落点
    public boolean MiddleEyVl = true;           // 初始y轴中值为落点
    public boolean EnableTouch = true;          // 启用触摸处理
    public boolean EnableSensor = false;        // 启用传感器信息
    public boolean EnableVlText = true;         // 启用数值文本
    /**
     * Mutable width/height pair, also used as an x/y point or offset; set copies the fields, so
     * callers keep their own instance.
     */
    public static class lgf2{
        float w = 0;
        float h = 0;

        public lgf2(){}
        public lgf2(float w,float h){
            this.w = w; this.h = h;
        }
        public void set(float w,float h){
            this.w = w;
            this.h = h;
        }
        public void set(lgf2 s){
            w = s.w;
            h = s.h;
        }
        @Override
        public String toString() {
            return String.format(Locale.ENGLISH,"w:%-8.2f  h:%-8.2f",w,h);
        }
    }
    /**
     * Mutable top/bottom/left/right amounts, copied into Margin by setMargin.
     */
    public static class lgf4{
        float t = 0;
        float b = 0;
        float l = 0;
        float r = 0;
        public lgf4(){}
        public lgf4(float t,float b,float l,float r){
            this.t=t; this.b=b; this.l=l; this.r=r;
        }
        public void set(float t,float b,float l,float r){
            this.t=t; this.b=b; this.l=l; this.r=r;
        }
        public void set(lgf4 c){
            t=c.t; b=c.b; l=c.l; r=c.r;
        }
    }
    /**
     * Per-edge flags copied into edgeLock; a true flag makes checkMgEnable keep touch points away
     * from that edge.
     */
    public static class lgb4{
        boolean t = false;        // n个边界的触碰边界是自动约束的
        boolean b = false;
        boolean l = false;
        boolean r = false;
        public lgb4(){}
        public lgb4(boolean t,boolean b,boolean l,boolean r){
            this.t=t; this.b=b; this.l=l; this.r=r;
        }
        public void set(boolean t,boolean b,boolean l,boolean r){
            this.t=t; this.b=b; this.l=l; this.r=r;
        }
        public void set(lgb4 b4){
            t=b4.t; b=b4.b; l=b4.l; r=b4.r;
        }
    }
    /**
     * Called synchronously from onTouchEvent or from the public value setters.
     */
    public interface LgHraeSliderInterface {
        void lgHraeSliderCallback(LgHraeSlider obj, Even even);
    }
    public LgHraeSliderInterface Interface = null;
    /**
     * NULL marks a touch event that produced nothing and is never passed to the listener; SET
     * comes only from the public value setters.
     */
    public enum Even { NULL, DOWN, MOVE, UP, SET }
    public String xText = "RUDD";                   // x轴文本
    public String yText = "LEVE";                   // y轴文本
    /**
     * The range setters only order the bounds; a range of zero width makes the value-to-position
     * divisions produce NaN or infinity.
     */
    public float xMaxVl = 1;                      // x轴最大值
    public float xMinVl = 0;                      // x轴最小值
    public float yMaxVl = 1;                      // y轴最大值
    public float yMinVl = 0;                      // y轴最小值
    public float Radius = 0;                        // 半径
    public float SlvSel = 0.7f;                     // 底盘大小,最大尺寸基于当前视图
    public float SlvPad = 0.105f;                   // 滑块尺寸边距比例,填充+触摸边际
    /**
     * Starts at the midpoint of the default range, 0.5; setLayoutParams recomputes it from the
     * current range.
     */
    private float xVl = (xMaxVl - xMinVl)/2 + xMinVl;
    private float yVl = (yMaxVl - yMinVl)/2 + yMinVl;
    /**
     * Set by setEnMg and consulted only on touch down.
     */
    private final lgb4 edgeLock = new lgb4(false,false,false,false);
    private final lgf4 Margin = new lgf4(0,0,0,0);
    /**
     * Base offset from its centred position, as fractions of the base width on both axes: 0.1 on a
     * 200 px base shifts it 20 px.
     */
    private final lgf2 Ofst = new lgf2(0,0);
    /**
     * Dead-zone half-widths as fractions of each range; 0 disables snapping on that axis.
     */
    private final lgf2 Virtual = new lgf2(0,0);
    private final lgf2 VSize = new lgf2(100,100);   // 视图尺寸
    private final lgf2 BgSize = new lgf2(100,100);        // 底盘尺寸
    private final lgf2 SlSize = new lgf2(100,100);           // 滑块区域,不含边距填充
    /**
     * Thumb size, a quarter of the slider area once laid out; the travel on each axis is the
     * slider size minus this.
     */
    private final lgf2 ThSize = new lgf2(40,40);
    private View TuView = null;
    private FrameLayout BgView = null;              // 背景图层
    private FrameLayout SlView = null;              // 滑块区域图层
    private ImageView BgImg = null;                 // 背景图
    private ImageView ThImg = null;                 // 滑块图
    private ImageView PtImg = null;                 // 滑块背景图
    private TextView Xtext = null;
    private TextView Ytext = null;
    private ImageView HDbugPx = null;
    private ImageView HDbugPy = null;
    private ImageView HDbugPp = null;
    private lgf2 Vs = new lgf2();
    private lgf2 touchPoint = new lgf2();
    /**
     * Top-left of the base inside this view; setValueOffset measures points from the base centre
     * derived from it.
     */
    private lgf2 BgOfs = new lgf2();
    /**
     * Set only by a touch down inside the circle; MOVE and UP handling require it.
     */
    private boolean InTouch = false;
    private float kk = 0;
    /**
     * Only looks up the children; sizes keep their 100/40 defaults until setLayoutParams receives
     * pixel sizes, and the pointer image stays hidden until a touch lands.
     */
    public LgHraeSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        TuView = LayoutInflater.from(context).inflate(R.layout.lg_slider, this, true);
        BgView = TuView.findViewById(R.id.HraeBgView);
        BgImg = TuView.findViewById(R.id.HraeBgImg);
        SlView = TuView.findViewById(R.id.HraeSlView);
        ThImg = TuView.findViewById(R.id.HraeThImg);
        PtImg = TuView.findViewById(R.id.HraePtView);
        Xtext = TuView.findViewById(R.id.HraeXtext);
        Ytext = TuView.findViewById(R.id.HraeYtext);
        HDbugPx = TuView.findViewById(R.id.HraexDbugPx);
        HDbugPy = TuView.findViewById(R.id.HraexDbugPy);
        HDbugPp = TuView.findViewById(R.id.HraexDbugPp);
        PtImg.setVisibility(GONE);
    }
    /**
     * Pad between the base edge and the slider area in pixels; the base is square, so its width
     * serves both axes.
     */
    private float getSlvPa(){ return BgSize.w*SlvPad; }
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params){

        super.setLayoutParams(params);
        // MATCH_PARENT and WRAP_CONTENT are negative, so geometry is computed only for explicit
        // pixel sizes.
        if(params.width < 0 || params.height<0 ) return;
        VSize.set(params.width,params.height);
        // The base is a square of the shorter side times SlvSel: for 400x300 and 0.7 it is 210 px,
        // with a pad of 22.05 and a slider area of 165.9.
        float BgvH = Math.min(VSize.w,VSize.h) * SlvSel;
        float sIdn  = BgvH*SlvPad;
        BgSize.set(BgvH,BgvH);
        SlSize.set(BgvH - 2*sIdn, BgvH - 2*sIdn);
        // Centred base plus Ofst, both offsets scaled by the base width; the UP handler repeats
        // this formula to return the base here.
        BgOfs.set((VSize.w - BgSize.w)/2 + Ofst.w*BgSize.w,
                (VSize.h - BgSize.h)/2+ Ofst.h*BgSize.w);
        float xtW = SlSize.w;
        // Text height is a tenth of the slider area, and the font size is 70 percent of it.
        float tH = Math.min(SlSize.h,SlSize.w) / 10;
        ThSize.set(SlSize.w/4,SlSize.h/4);
        setViewFLayout(BgOfs.w, BgOfs.h,  BgSize.w  ,  BgSize.h,    BgView);
        setViewFLayout(sIdn,        sIdn,          SlSize.w  ,  SlSize.h,    PtImg);
        setViewFLayout(sIdn,        sIdn,          SlSize.w  ,  SlSize.h,    SlView);
        setViewFLayout(0,           0,             SlSize.w  ,  SlSize.h,    BgImg);
        setViewFLayout(0           ,0.3f*tH       ,xtW          ,   tH,              Xtext);
        Xtext.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.7f * tH);
        // WRAP_CONTENT survives the float-to-int cast in setViewFLayout as -2.
        setViewFLayout(SlSize.h*0.1f,(SlSize.h - tH)*0.45f,   ViewGroup.LayoutParams.WRAP_CONTENT,             tH,             Ytext);
        Ytext.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.7f * tH);
        // Values restart at each range midpoint and are placed without a SET callback.
        xVl = (xMaxVl - xMinVl)/2 + xMinVl;
        yVl = (yMaxVl - yMinVl)/2 + yMinVl;
        setValue(xVl,yVl,false);
    }
    public void setBgImg(int Img){
        BgImg.setBackgroundResource(Img);
    }
    public void setEnMg(lgb4 b4){ if(b4 != null) edgeLock.set(b4); }
    public void setMargin(lgf4 f4){ if(f4 != null) Margin.set(f4); }
    public void setOfst(lgf2 c){ Ofst.set(c.w,c.h);}
    /**
     * Negative fractions become 0, which disables snapping on that axis.
     */
    public void setVirtual(lgf2 vt){ Virtual.set(vt.w >= 0 ? vt.w : 0, vt.h >= 0 ? vt.h : 0); }
    public void setText(String x,String y){
        Xtext.setText(x);
        Ytext.setText(y);
    }
    /**
     * Arguments may come in either order; the current value is not re-clamped until Updata,
     * resetValue or the next setValue.
     */
    public void setxVlRange(float max,float min){
        xMaxVl = Math.max(max,min);
        xMinVl = Math.min(max,min);
    }
    public void setyVlRange(float max,float min){
        yMaxVl = Math.max(max,min);
        yMinVl = Math.min(max,min);
    }
    /**
     * Fraction of the range covered by the stored value: 0 at the minimum, 1 at the maximum.
     */
    public float getPrecentY(){ return (yVl - yMinVl)/(yMaxVl - yMinVl); }
    public float getPrecentX(){ return (xVl - xMinVl)/(xMaxVl - xMinVl); }

    /**
     * Reports at most xMaxVl - 1: with a 0..256 range a stored 256 reads as 255, while getPrecentX
     * still sees the stored value.
     */
    public float xVl(){ return xVl > (xMaxVl - 1) ? (xMaxVl - 1) : xVl; }
    public float yVl(){ return yVl > (yMaxVl - 1) ? (yMaxVl - 1) : yVl; }
    public float xMidVl(){ return (xMaxVl - xMinVl)/2 + xMinVl; }
    public float yMidVl(){ return (yMaxVl - yMinVl)/2 + yMinVl; }
    public void xVl(float value){
        setValue(value,yVl);
    }
    public void yVl(float value){
        setValue(xVl,value);
    }
    /**
     * Re-applies the stored values after a range change, clamped into the new range, and fires
     * SET.
     */
    public void Updata(){
        float xvl = xVl;
        float yvl = yVl;
        if(xvl < xMinVl) xvl = xMinVl;
        else if(xvl > xMaxVl) xvl = xMaxVl;
        if(yvl < yMinVl) yvl = yMinVl;
        else if(yvl > yMaxVl) yvl = yMaxVl;
        setValue(xvl,yvl);
    }
    /**
     * Clamps, then replaces each axis with its midpoint when its Middle flag is set; no callback
     * is fired, and the UP handler that calls this reports UP on its own.
     */
    public void resetValue(){
        float xvl = xVl;
        float yvl = yVl;
        if(xvl < xMinVl) xvl = xMinVl;
        else if(xvl > xMaxVl) xvl = xMaxVl;
        if(yvl < yMinVl) yvl = yMinVl;
        else if(yvl > yMaxVl) yvl = yMaxVl;
        if(MiddleExVl) xvl = (xMaxVl - xMinVl)/2 + xMinVl;
        if(MiddleEyVl) yvl = (yMaxVl - yMinVl)/2 + yMinVl;
        setValue(xvl,yvl,false);
    }
    public void setValue(float xvl,float yvl){
        setValue(xvl,yvl,true);
    }
    /**
     * Converts values into the view point where a touch would produce them and routes it through
     * setValueOffset, so thumb, rotation and dead zone match touch input; the y index is inverted
     * so yMaxVl sits at the top.
     */
    private void setValue(float xvl,float yvl,boolean cbk){
        if(xvl < xMinVl) xvl = xMinVl;
        else if(xvl > xMaxVl) xvl = xMaxVl;
        if(yvl < yMinVl) yvl = yMinVl;
        else if(yvl > yMaxVl) yvl = yMaxVl;
        xVl = xvl;
        yVl = yvl;
        lgf2  SlW = new lgf2(SlSize.w - ThSize.w, SlSize.h - ThSize.h);
        float pa = getSlvPa();
        // Trace at the midpoint: Indx = SlW.w/2 + ThSize.w/2 = SlSize.w/2, and adding BgOfs.w + pa
        // lands on the base centre, giving a zero offset.
        float Indx = ((xVl -  xMinVl) / (xMaxVl -  xMinVl))*  SlW.w + ThSize.w/2;   // 按压索引
        float Indy = ((yMaxVl - yMinVl - (yVl - yMinVl)) / (yMaxVl - yMinVl))*  SlW.h + ThSize.h/2;   // 按压索引
        // setValueOffset recomputes xVl and yVl, so a value inside the dead zone comes back as the
        // midpoint.
        setValueOffset(BgOfs.w + Indx + pa,BgOfs.h + Indy + pa,BgOfs);
        if(cbk && this.Interface != null) Interface.lgHraeSliderCallback(this,Even.SET);
    }
    /**
     * For each flagged edge, keeps vl at least half of sv away from that edge of tv, changing vl
     * in place and returning it: with sv 200 a left lock turns x 30 into 100, and with tv 400 a
     * right lock caps x at 300.
     */
    private lgf2 checkMgEnable(lgb4 b4, lgf2 vl, lgf2 sv, lgf2 tv){
        if(b4 == null || vl == null || sv == null || tv == null) return vl;
        lgf2 lt = new lgf2(sv.w/2,sv.h/2);   // le top
        lgf2 la = new lgf2(tv.w - lt.w, tv.h - lt.h);
        if(b4.l) vl.w = vl.w < lt.w ? lt.w : vl.w;
        if(b4.t) vl.h = vl.h < lt.h ? lt.h : vl.h;
        if(b4.r) vl.w = vl.w > la.w ? la.w : vl.w;
        if(b4.b) vl.h = vl.h > la.h ? la.h : vl.h;
        return vl;
    }
    /**
     * True when the point lies in the band f4 reserves along any edge of tv, for example y below
     * f4.t.
     */
    private boolean checkMarginTouch(lgf4 f4,lgf2 cpt,lgf2 tv){
        if(f4 == null || cpt == null) return false;
        return cpt.h < f4.t
                || cpt.h > (tv.h - f4.b)
                || cpt.w  < f4.l
                || cpt.w  > (tv.w  - f4.r);
    }
    /**
     * Hit test against a circle of half the slider-area height around ct, so touches on the
     * padding ring miss: a 200 px base gives radius 79.
     */
    private boolean checkCircleTouch(lgf2 touchXy,lgf2 ct){
        if(touchXy == null || ct == null) return false;
        lgf2 pt = new lgf2(touchXy.w - ct.w,touchXy.h - ct.h);
        float lr = (float)Math.sqrt(Math.pow(pt.w,2) + Math.pow(pt.h,2));
        float  R = SlSize.h/2;
        return lr <= R;
    }
    public boolean getInTouch(){ return InTouch; }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if(!EnableTouch) return true;
        touchPoint.set(event.getX(),event.getY());
        Even EvAction = Even.NULL;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The centre comes from BgView's current left/top plus half the base size.
                InTouch = checkCircleTouch(touchPoint,new lgf2(BgSize.w/2+BgView.getLeft(),BgSize.h/2+BgView.getTop()));
                if(InTouch && !EnableSensor) {
                    EvAction = Even.DOWN;   // 按下
                    // checkMgEnable updates touchPoint in place.
                    touchPoint = checkMgEnable(edgeLock,touchPoint,BgSize,VSize);
                    setValueOffset(touchPoint.w, touchPoint.h, BgOfs);
                    PtImg.setVisibility(VISIBLE);
                }
            } break;
            // CANCEL is handled like UP, so an interrupted gesture also recentres.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if(InTouch && !EnableSensor) {
                    EvAction = Even.UP;   // 放开
                    // Restores the base to its centred spot before resetValue places the thumb
                    // relative to it.
                    BgOfs.set((VSize.w - BgSize.w) / 2 + Ofst.w * BgSize.w,
                            (VSize.h - BgSize.h) / 2 + Ofst.h * BgSize.w);
                    resetValue();
                    PtImg.setVisibility(GONE);
                }
                // Cleared even when sensor mode skipped the UP handling, which ends the gesture.
                InTouch = false;
            } break;
            case MotionEvent.ACTION_MOVE: {
                if(InTouch && !EnableSensor) {
                    EvAction = Even.MOVE; // 移动中
                    setValueOffset(touchPoint.w, touchPoint.h, BgOfs);
                }
            } break;
        }
        // 发起回调动作
        if(this.Interface != null && EvAction != Even.NULL) Interface.lgHraeSliderCallback(this,EvAction);
        return true;
    }
    /**
     * Converts a view point into values: pt is the offset from the base centre with y pointing up,
     * constrained to an ellipse (EnCircular) or rectangle whose half-axes are half the thumb
     * travel, then shifted into slider-area coordinates and scaled to the ranges.
     */
    private void setValueOffset(float Indx,float Indy,lgf2 Ofs){
        // The thumb centre moves over the slider area minus one thumb size.
        lgf2  SlW = new lgf2(SlSize.w - ThSize.w, SlSize.h - ThSize.h);
        float pa = getSlvPa();
        float th = ThSize.w/2;   // 按压索引
        lgf2 ct = new lgf2(Ofs.w + BgSize.w/2,Ofs.h + BgSize.h/2);
        lgf2 pt = new lgf2(Indx - ct.w,ct.h - Indy );
        if(EnCircular) {
            lgf2 ln = new lgf2(SlW.w/2, SlW.h/2);
            lgf2 dPt = CheckPoint(pt,ln);
            // BgSize.w/2 - pa equals SlSize.w/2, so slx is the x position inside the slider area.
            // With BgSize 200 and pad 0.105, pa=21, SlSize=158, ThSize=39.5, SlW=118.5, th=19.75;
            // the centre gives (79-19.75)/118.5 = 0.5.
            float slx = dPt.w + (ct.w - Ofs.w - pa);
            float sly = (ct.h - Ofs.h - pa - dPt.h);
            // The constraint edges map exactly to the range ends: dPt.w = SlW.w/2 gives slx - th =
            // SlW.w, hence xMaxVl.
            xVl = ((slx - th) / SlW.w) * (xMaxVl - xMinVl) + xMinVl;
            // Inverted so an upward offset (dPt.h positive, sly small) yields values near yMaxVl;
            // th from the width also fits y because the area is square.
            yVl = (yMaxVl - yMinVl) - ((sly - th) / SlW.h) * (yMaxVl - yMinVl) + yMinVl;
            float dotSize = 6 ;
            // Debug markers are moved only while visible; they show the projected x, the y and the
            // combined point.
            if(HDbugPx.getVisibility() == VISIBLE) setViewFLayout(ct.w + dPt.w - dotSize/2, ct.h -dotSize/2, dotSize,dotSize, HDbugPx);
            if(HDbugPy.getVisibility() == VISIBLE) setViewFLayout(ct.w - dotSize/2, ct.h - dPt.h -dotSize/2, dotSize,dotSize, HDbugPy);
            if(HDbugPp.getVisibility() == VISIBLE) setViewFLayout(ct.w + dPt.w - dotSize/2, ct.h - dPt.h - dotSize/2, dotSize,dotSize, HDbugPp);
        }
        else{
            lgf2 ln = new lgf2(SlW.w/2, SlW.h/2);
            // CheckRPoint clamps pt in place to the rectangle, so the corners reach both extremes
            // together.
            lgf2 dPt = CheckRPoint(pt,ln);
            float slx = dPt.w + (ct.w - Ofs.w - pa);
            float sly = (ct.h - Ofs.h - pa - dPt.h);
            xVl = ((slx - th) / SlW.w) * (xMaxVl - xMinVl) + xMinVl;
            yVl = (yMaxVl - yMinVl) - ((sly - th) / SlW.h) * (yMaxVl - yMinVl) + yMinVl;
        }
        // 中值附近的虚区吸附到中值
        float xmvl = (xMaxVl - xMinVl)/2 + xMinVl;
        float ymvl = (yMaxVl - yMinVl)/2 + yMinVl;
        // With range 0..1 and Virtual.w 0.05, any x strictly within 0.05 of 0.5 becomes 0.5.
        if(Virtual.w > 0) xVl = Math.abs(xVl - xmvl) < Math.abs((xMaxVl - xMinVl) * Virtual.w) ? xmvl : xVl;
        if(Virtual.h > 0) yVl = Math.abs(yVl - ymvl) < Math.abs((yMaxVl - yMinVl) * Virtual.h) ? ymvl : yVl;
        // 滑块指示
        float px = ((xVl -  xMinVl) / (xMaxVl -  xMinVl))*  SlW.w + ThSize.w/2;   // 按压索引
        float py = ((yMaxVl - yMinVl - (yVl - yMinVl)) / (yMaxVl - yMinVl))*  SlW.h + ThSize.h/2;   // 按压索引
        lgf2 mcpt = new lgf2(px - SlSize.w/2,SlSize.h/2 - py);
        float lr = (float)Math.sqrt(Math.pow(mcpt.w,2) + Math.pow(mcpt.h,2));
        float angle = 0;
        if(lr != 0) {
            // asin gives -90..90 degrees; the next line mirrors points left of centre so fullAngle
            // runs counter-clockwise from +x over the whole circle. A thumb at the exact centre
            // keeps angle 0.
            angle = (float) (Math.asin(mcpt.h / lr) * 180 / Math.PI);
        }
        float fullAngle = mcpt.w < 0 ? 180 - angle : angle;
        // View rotation turns clockwise while fullAngle is measured counter-clockwise, hence
        // 360 - fullAngle, plus a fixed 45 degree offset.
        PtImg.setRotation(360 - fullAngle + 45);
        setViewFLayout(px - ThSize.w/2,py - ThSize.h/2,ThSize.w,ThSize.h,ThImg);
        // The base is laid out again at Ofs on every update.
        setViewFLayout(Ofs.w, Ofs.h,  BgSize.w  ,  BgSize.h,    BgView);
        UpdataText(xVl,yVl);
    }
    /**
     * Clamps each component of pt to plus or minus ln, changing pt in place.
     */
    private lgf2 CheckRPoint(lgf2 pt,lgf2 ln){
        if(pt.h < -ln.h) pt.h = -ln.h;
        if(pt.h >  ln.h) pt.h =  ln.h;
        if(pt.w < -ln.w) pt.w = -ln.w;
        if(pt.w > ln.w) pt.w = ln.w;
        return pt;
    }
    /**
     * Projects a point outside the ellipse with semi-axes ln onto it along the ray from the
     * centre, leaves inner points unchanged, and returns a new pair. A point is outside when its
     * distances to the foci sum to more than the major axis; lc is the focal distance, 0 for a
     * circle.
     */
    private lgf2 CheckPoint(lgf2 pt,lgf2 ln){
        float lc = (float)Math.sqrt(Math.abs(Math.pow(ln.w,2) - Math.pow(ln.h,2)));
        float sign = -1;
        float dw = pt.w,dh = pt.h;
        float l1,l2;
        if(ln.w > ln.h){
          l1 = (float) Math.sqrt(Math.pow(pt.w + lc, 2) + Math.pow(pt.h, 2));
          l2 = (float) Math.sqrt(Math.pow(pt.w - lc, 2) + Math.pow(pt.h, 2));
          if (l1 + l2 > ln.w * 2) {
              if(pt.w != 0) {
                  sign = pt.w > 0 ? 1 : -1;
                  // Intersection of y = kx with the ellipse: x = ab/sqrt(b² + a²k²), taking the
                  // sign of pt.w.
                  dw = (float)((ln.w*ln.h)/Math.sqrt(Math.pow(ln.h,2) + Math.pow(ln.w,2)*Math.pow((pt.h/pt.w),2))*sign);
                  dh = (pt.h/pt.w) * dw;
              }
              else {
                  // A point on the vertical axis needs no ray formula and is clamped to plus or
                  // minus ln.h.
                  if(dh > ln.h) dh = ln.h;
                  else if(dh < -ln.h) dh = -ln.h;
              }
          }
        }
        else{
            l1 = (float) Math.sqrt(Math.pow(pt.w, 2) + Math.pow(pt.h + lc, 2));
            l2 = (float) Math.sqrt(Math.pow(pt.w , 2) + Math.pow(pt.h - lc, 2));
            if(l1 + l2 > ln.h * 2){
                if(pt.h != 0) {
                    sign = pt.h > 0 ? 1 : -1;
                    // A circle with radius 59.25 and pt (100,100) takes this branch: dh =
                    // 59.25²/(59.25·√2) ≈ 41.9 and dw equals it.
                    dh = (float)((ln.w*ln.h)/Math.sqrt(Math.pow(ln.w,2) + Math.pow(ln.h,2)*Math.pow((pt.w/pt.h),2))*sign);
                    dw = (pt.w/pt.h) * dh;
                }
                else {
                    if(dw > ln.w) dw = ln.w;
                    else if(dw < -ln.w) dw = -ln.w;
                }
            }
        }
        return new lgf2(dw,dh);
    }
    private void UpdataText(float xvl,float yvl){
        if(EnableVlText)
            String.format(Locale.ENGLISH,"[%.1f]",xvl);
        if(EnableVlText)
            String.format(Locale.ENGLISH,"[%.1f]",yvl);
    }
    /**
     * Places the view at (x, y) through top-left margins with the given size, truncating floats to
     * whole pixels and replacing any earlier params.
     */
    private static void setViewFLayout(final float x, final float y, final float w, final float h, View view) {
        FrameLayout.LayoutParams margin = new FrameLayout.LayoutParams((int)w, (int)h);
        margin.setMargins((int)x, (int)y, 0, 0);
        view.setLayoutParams(margin);
    }
}
