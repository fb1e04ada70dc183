/*
 * Lets the user draw a stroke with a finger, shows it as a chain of quadratic curves, and then
 * moves the shared trackball view along the stroke's sampled points one straight segment at a
 * time. The touch handlers build both the static path and a list of points. On release with at
 * least three points, message 0X123 starts one animator set for one segment, and its end listener
 * moves segmentIndex on and posts the message again until the last segment ends. For each segment
 * the direction is also stored in xValue and yValue around a centre of 64, which the getters
 * return. The path, animator set, animend flag and direction values are static, so endAnimer and
 * initballp act on state that every instance shares.
 */
package com.lorviro.myview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenvevan.ffcamlib.NewControlActivity;
import com.lorviro.MainActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "ClickableViewAccessibility", "HandlerLeak" })
public class DrawingWithBezier_translate extends View {
	
	// Points sampled from the stroke, in order; each pair of neighbours forms one animation
	// segment, and count tracks the list's size.
	private List<Point> positionlist = new ArrayList<Point>();
    private final Paint     mGesturePaint = new Paint(); 
    // Minimum movement in pixels on either axis before a point is recorded; a move from (100,100)
    // to (115,110) adds nothing.
    private static final float TOUCH_TOLERANCE = 20;
    private float preX, preY, touchX, touchY;
    // Read once when the class is initialised, so later changes to MainActivity's sizes are not
    // seen here.
    private static int screenWidth = MainActivity.mwidth, screenHeight = MainActivity.mheight;
    private Point touchPoint;
	public int count;
    private int balldp = 16, ballsizedp = 30;
    private float ballpx;
    public static float ballsizepx;
    // Pixels per millisecond, set on each touch down so that crossing the screen width takes
    // Translate_Time seconds.
    private double Translate_Speed;
    public static double Translate_Time = 2.3;
    private float distancetime;
    // Index of the first point of the segment being animated; segment i runs from point i to point
    // i+1.
    private int segmentIndex = 0;
    public static Path mPath = new Path();
    static AnimatorSet animatorSet = new AnimatorSet();
    public static boolean animend;
    // Direction of the current segment on each axis, where 64 means no movement.
    private static int xValue = 64, yValue = 64;
    
    Handler handler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
    		switch (msg.what) {
			case 0X123:
				animatorSet = new AnimatorSet();
				
				if(count >= 3 && segmentIndex + 1 < positionlist.size())
				{
					
					Point tP = positionlist.get(segmentIndex);
					Point nP = positionlist.get(segmentIndex + 1);
					
					float diffX = nP.x - tP.x, diffY = nP.y - tP.y;
					
					float distance = (float) Math.sqrt(diffX * diffX + diffY * diffY);
					// With a width of 1080, the speed is 1080/2300, about 0.47 px/ms, so a 50 px
					// segment lasts 106 ms after truncation.
					distancetime = (int) (distance / Translate_Speed);

					/**x轴向量*/
					if(diffX > 6)
					{
						// Clamping keeps the ratio at most 1 in case the square root rounds down.
						if(diffX > distance) diffX = distance;

						xValue = (int) ((63 * diffX / distance) + 64);
					}
					else if(diffX < -6)
					{
						if(diffX < -distance) diffX = -distance;
						xValue = (int) ((64) + (64 * diffX / distance));

					}
					else
					{
						xValue = 64;
					}
					
					/**y轴向量*/
						if(diffY > 6)
						{
							if(diffY > distance) diffY = distance;
							yValue =  (int) ((64) - (64 * diffY / distance));
						}
						else if(diffY < -6)
						{
							if(diffY < -distance) diffY = -distance;
							yValue = (int) ((-63 * diffY / distance) + 64);
						} 
						else
						{
							yValue = 64;
						}
					
					
					// Subtracting ballpx centres the ball on each point instead of placing its
					// corner there.
					ObjectAnimator animatorx = ObjectAnimator.ofFloat(NewControlActivity.trackball, "translationX", tP.x - ballpx, nP.x - ballpx);
					ObjectAnimator animatory = ObjectAnimator.ofFloat(NewControlActivity.trackball, "translationY", tP.y - ballpx, nP.y - ballpx);
					
					animatorSet.playTogether(animatorx, animatory);
					animatorSet.setDuration((long) Math.abs(distancetime));
					animatorSet.start();
					
					animatorSet.addListener(new Animator.AnimatorListener()
					{

						@Override
						public void onAnimationCancel(Animator animation) {
						}

						@Override
						public void onAnimationEnd(Animator animation) {							
							// Because endAnimer clears animend, an animation stopped that way does
							// not go on to the next segment.
							if(animend)
							{
								// With count points there are count-1 segments, so index count-2
								// is the last one.
								if (segmentIndex == count - 2)
								{
									initballp();
								}
								else
								{
									segmentIndex++;					
									handler.sendEmptyMessage(0X123);
								}
							}
						}

						@Override
						public void onAnimationRepeat(Animator animation) {							
						}

						@Override
						public void onAnimationStart(Animator animation) {
						}
						
					});
				}
				
				break;

			default:
				break;
			}
    	}
    };
    

	public DrawingWithBezier_translate(Context context)
    {
        this(context, null);
    }
	
	public DrawingWithBezier_translate(Context context, AttributeSet attrs)
	{
		super(context, attrs);
        mGesturePaint.setAntiAlias(true);
        mGesturePaint.setDither(true);
        mGesturePaint.setStyle(Paint.Style.STROKE);     
        mGesturePaint.setColor(Color.BLACK); 
        mGesturePaint.setStrokeWidth(balldp);
        float scale = this.getResources().getDisplayMetrics().density;  
        // ballsizedp / 2 is integer division, giving 15; at density 3, ballpx is 45.5 and
        // ballsizepx is 90.5.
        ballpx = ballsizedp / 2 * scale + 0.5f;
        ballsizepx = ballsizedp * scale + 0.5f; 
	}
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		touchX = event.getX();
        touchY = event.getY();
        
		try
		{
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A new touch stops any running ball animation and clears the old stroke before
				// the new one starts.
				endAnimer();
				touchDown(event);
				break;

			case MotionEvent.ACTION_MOVE:
				touchMove(event);
				break;
			
			case MotionEvent.ACTION_UP:
				touchUp(event);
				break;
				
			default:
				break;
			}
			invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Returning true keeps this view receiving the MOVE and UP events of the same gesture.
		return true;
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
		canvas.drawPath(mPath, mGesturePaint);
	}
	
	private void touchDown(MotionEvent event)
	{
		mPath.moveTo(touchX, touchY); 
        preX = touchX;  
        preY = touchY;
        count = 1;
        positionlist.clear();
        touchPoint = new Point();
        touchPoint.set((int) touchX, (int)touchY);
        positionlist.add(touchPoint);
        segmentIndex = 0;
        
        Translate_Speed = (screenWidth / (Translate_Time * 1000));
	}
	
	private void touchMove(MotionEvent event)
	{
		float dx = Math.abs(touchX - preX);
        float dy = Math.abs(touchY - preY);
        
        if(dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE)
        {
        	float cX = (touchX + preX) / 2;
        	float cY = (touchY + preY) / 2;
        	// The previous touch point is the control point and the midpoint is the end, so
        	// neighbouring curves join smoothly.
        	mPath.quadTo(preX, preY, cX, cY);
        	
        	preX = touchX;
        	preY = touchY;
        	
        	touchPoint  = new Point();
        	touchPoint.x = (int) touchX;
        	touchPoint.y = (int) touchY;
        	positionlist.add(touchPoint);
        	count++;
        }
	}
	
	public void touchUp(MotionEvent event)
	{
		// The final curve ends at the release point, which is always added, however close it is to
		// the last point.
		mPath.quadTo(preX, preY, touchX, touchY);
		
    	touchPoint = new Point();
    	touchPoint.set((int) touchX, (int) touchY);
    	positionlist.add(touchPoint);
    	count ++;

    	// A tap or short drag leaves fewer than three points and no animation; otherwise the ball
    	// appears on the first point and segment 0 starts.
    	if(count >= 3)
		{
    		NewControlActivity.trackball.setVisibility(View.VISIBLE);
    		NewControlActivity.trackball.setX(positionlist.get(0).x - ballpx);
			NewControlActivity.trackball.setY(positionlist.get(0).y - ballpx);
			animend = true;
			handler.sendEmptyMessage(0X123);
		}			
		
		System.out.println("count = " + count);
	}
	
	public int getXvalue()
	{
		return xValue;
	}
	
	public int getYvalue()
	{
		return yValue;
	}
	
	public static void endAnimer() //关闭平移动画 
	{
    	// end() can call onAnimationEnd, so the flag is cleared first to stop that callback from
    	// starting the next segment.
    	animend = false;
    	animatorSet.end();
		initballp();
        mPath.reset();  
	}
	
	public void cleanTrack()
	{
		endAnimer();	
		// The path was already reset by endAnimer; this sets its next start at the origin.
		mPath.moveTo(0, 0);  
        preX = touchX;  
        preY = touchY;
        count = 1;
        positionlist.clear();
        invalidate();
	}
	
	public static void initballp()
	{
		// Puts the direction back at centre, then hides the ball and places its top-left corner
		// one ball size in from the bottom-right corner of the screen.
		xValue = 64;
		yValue = 64;
		NewControlActivity.trackball.setVisibility(View.GONE);
		NewControlActivity.trackball.setX(screenWidth - ballsizepx);
		NewControlActivity.trackball.setY(screenHeight - ballsizepx);
	}
}
