/*
 * Shows either a drawable bitmap or raw YUV frames through an LgOpenGL helper, and redraws only
 * when a render is requested. DrawFrame copies a planar frame into three direct buffers while
 * holding the view's monitor, marks frame mode and requests a render. On the GL thread,
 * onDrawFrame takes the same monitor and draws the bitmap when DrawType is 0 or the buffers when
 * it is 1; SetImage sets bitmap mode again. Single-finger scrolls change the helper's rotation,
 * but once a second finger joins, the rest of that touch bypasses the gesture detector.
 */
package com.zenvevan.showview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.lorviro.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.opengles.GL10;

public class LgPlayGlView extends GLSurfaceView
{
    RotateThread rthread;
	SceneRenderer mRenderer;	
	private LgOpenGL glOpGl=null;
	private boolean ScaleFit=true;
	private Bitmap mBitmap;
	private int width,height;
	private int k=0;
	private float PinchScale=1.0f;
	private float CurScale=1.0f;
	final float THMINValue=0.0f;
	final float THMAXValue=360.0f;
	final float THMOVEPXSTEP=1000.0f;
	final String TAG="onTouch";
	private GestureDetectorCompat mGestureDetectorCompat;
	private int OldpointerCount=0;
	private int isPointer=0;
	private Context mContext;
	private Lock lock = new ReentrantLock();
	
    private class SceneRenderer   implements GLSurfaceView.Renderer
    {
        @Override
        public void onSurfaceCreated(GL10 gl,javax.microedition.khronos.egl.EGLConfig config)
        {
        	 // Runs on the GL thread once a context exists. Until then glOpGl is null, which is
        	 // why setRoate and setScaleAspectFit check for it; the fit kept in ScaleFit is applied here.
        	 glOpGl=new LgOpenGL(mContext);
        	 glOpGl.setScaleAspectFit(ScaleFit);
         	GLES20.glClearColor(0.0f,0.0f,0.0f,1.0f);  
        	GLES20.glEnable(GLES20.GL_DEPTH_TEST);   
        	GLES20.glEnable(GLES20.GL_TEXTURE_2D);  
        	GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) 
        {       	
            // The parameters shadow the width and height fields, so the frame size kept for
            // drawing is left untouched. GLSurfaceView calls onSurfaceCreated first, so glOpGl
            // already exists here.
            glOpGl.ViewSizeChanged(width, height);
            requestRender();

        }
        
        @Override
        public void onDrawFrame(GL10 gl) 
        {      	
        	
        	// Locks the view itself, the same monitor DrawFrame holds while refilling the planes,
        	// so a frame is never drawn while half copied.
        	synchronized(LgPlayGlView.this) 
        	{
		        if(DrawType==0)
		        {
		        	
		        	glOpGl.drawSelf(mBitmap);
		        	
		        }
		        else
		        {  
		    	     
		        	glOpGl.drawSelf(glYBuffer,glUBuffer,glVBuffer,width,height);
		        } 
        	}
        }
    }
    
   

	class mGestureListener implements GestureDetector.OnGestureListener
	{
		@Override
		public boolean onDown(MotionEvent e) 
		{
			return false;
		}
	
		@Override
		public void onShowPress(MotionEvent e) {			
		}
	
		@Override
		public boolean onSingleTapUp(MotionEvent e) 
		{
			return false;
		}
	
		@Override
		public boolean onScroll(MotionEvent e1,MotionEvent e2, float distanceX,  float distanceY)
		{			
			// A 1000 px horizontal drag turns one full 360° round, so a 50 px scroll adds 18°.
			// distanceX is the previous x minus the current x, so dragging right lowers Rotate.
			glOpGl.Rotate+=(distanceX/THMOVEPXSTEP*THMAXValue);
			requestRender();
	        
			return false;
		}
	
		@Override
		public void onLongPress(MotionEvent e) {				
		}
	
		@Override
		public boolean onFling(MotionEvent e1,MotionEvent e2, float velocityX,float velocityY)
		{
			
		    return false;
		}
	}
    
	/**
	 * Always returns true so the view keeps receiving the rest of each gesture. Once two pointers
	 * are down after a second-finger down, OldpointerCount stays 2 and no event reaches the
	 * gesture detector until the next ACTION_DOWN, so a two-finger touch never rotates.
	 */
	@Override  
    public boolean onTouchEvent(MotionEvent event) { 
        int pointerCount = event.getPointerCount();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isPointer = 0;
			OldpointerCount=0;
			break;
		case MotionEvent.ACTION_POINTER_2_DOWN:
			isPointer = 1;
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_POINTER_2_UP:
			isPointer = 0;
			break;
		}

		if (isPointer == 1 && pointerCount == 2) {
			OldpointerCount=2;
		}
		else if(OldpointerCount==0)
		{
			mGestureDetectorCompat.onTouchEvent(event);
		}

		return true;
    }
    
    
  
    

    
    public LgPlayGlView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	mContext=context;
        // GLSurfaceView needs the client version set before setRenderer. Because of
        // RENDERMODE_WHEN_DIRTY, frames are drawn only after requestRender.
        setEGLContextClientVersion(2);     
    	mRenderer=new SceneRenderer();
        setRenderer(mRenderer);         
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);     
        mBitmap=BitmapFactory.decodeResource(this.getResources(),R.drawable.main_bg);
        mGestureDetectorCompat = new GestureDetectorCompat(context,new mGestureListener());
    }
    public boolean getScaleAspectFit()
    {
    	return   ScaleFit;
    }
    
    public void   setScaleAspectFit(boolean bFit)
    {
    	ScaleFit=bFit;
    	if(glOpGl!=null)
    	{
    		glOpGl.setScaleAspectFit(bFit);
    	}
    }
    
    
    /**
     * No render is requested here, so a new angle appears with the next requested frame. Before
     * the surface exists, the value is dropped.
     */
    public void setRoate(float rT)
    {
    	if(glOpGl!=null)
    	{
    		glOpGl.Rotate=rT; 
    	}
    	
    }
    
    public void SetImage(boolean icont)
	 {
    	
    	 if(icont)
    	 {
    		 mBitmap=BitmapFactory.decodeResource(this.getResources(),R.drawable.main_bg);    		
    	 }
    	 else
    	 {
    		
    		 mBitmap=BitmapFactory.decodeResource(this.getResources(),R.drawable.main_bg);    		 
    	 }	
    
    	 // Switches back to bitmap drawing without requesting a render.
    	 DrawType=0;
	 }
    
    
    /**
     * The capacities bound the frame size: w*h must be at most 4,000,000 and w*h/4 at most
     * 1,000,000, or put throws BufferOverflowException. A 1280 × 720 frame uses 921,600 bytes for
     * Y and 230,400 for each chroma plane.
     */
    private ByteBuffer glYBuffer = ByteBuffer.allocateDirect(4000000);   
    private ByteBuffer glUBuffer = ByteBuffer.allocateDirect(1000000);   
    private ByteBuffer glVBuffer = ByteBuffer.allocateDirect(1000000);
    private int DrawType=0;
    
    {
    	// Instance initializers run in textual order, so this block must stay after the buffer
    	// fields it configures.
    	glYBuffer.order(ByteOrder.nativeOrder());
        glUBuffer.order(ByteOrder.nativeOrder());
        glVBuffer.order(ByteOrder.nativeOrder());  
    }
    
    /**
     * Expects planar 4:2:0 data: Y, then U, then V. For 640 × 480, Y fills bytes 0 to 307,199, U
     * starts at 307,200 and V at 384,000, each 76,800 bytes long, so yuvdata needs at least
     * w*h*3/2 = 460,800 bytes.
     */
    public void DrawFrame(byte[] yuvdata,int w,int h)
    {
    	
		synchronized(this) 
    	{
			
			width=w;
			height=h;
			
			// clear resets each position to 0, so every frame is written from the start of its
			// buffer.
			glYBuffer.clear();
	        glUBuffer.clear();
	        glVBuffer.clear();
	        glYBuffer.put(yuvdata,0,w*h); 
	        glUBuffer.put(yuvdata,w*h,(w*h)/4); 
	        glVBuffer.put(yuvdata,(w*h*5)/4,(w*h)/4);
    	}
    	
		 DrawType=1;
    	this.requestRender();
    	
    	
    }
    /**
     * Sleeps in 20 ms steps while flag is true and does nothing else; an exception thrown during
     * sleep is printed and the loop goes on.
     */
    public class RotateThread extends Thread
    { 
       
         
         public boolean flag=true; // loop keeps running while true
         
         public void run()
         { 
             
        	while(flag){
                try 
                {
                    sleep(20);
               } 
                 
                catch(Exception e) 
                { 
                    e.printStackTrace(); 
                } 
             }
         } 
      } 
}
