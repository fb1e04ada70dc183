/*
 * Reads the device accelerometer and turns its tilt into x/y values for one of two sliders taken
 * from NewControlActivity's static fields. setEnableGravity starts or stops listening and stores a
 * mode that chooses the slider: 1 or 3 drive show1, and 2 or 4 drive show2. While registered,
 * onSensorChanged scales each reading into that slider's range and passes the result to setValue.
 */
package com.lorviro;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.widget.Toast;

import com.zenvevan.ffcamlib.NewControlActivity;
import com.lorviro.myview.LgHraeSlider;

public class Accelerate implements SensorEventListener
{
	private final String TAG="Accelerate";
	/**
	 * Both slider references are read once, when this object is built, so a later reassignment of
	 * the activity's static fields is not seen here.
	 */
	private LgHraeSlider show2=NewControlActivity.show2;
	private LgHraeSlider show1=NewControlActivity.show1;
	private SensorManager mSensorManager;   
	private SharedPreferences mSharedPreferences;
	private boolean isTouch=false;
	private Sensor asensor;
	private int mode=0;
	public Accelerate(Context context)
	{ 
		mSensorManager=(SensorManager)context.getSystemService(Context.SENSOR_SERVICE); 
		asensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSharedPreferences=context.getSharedPreferences("test_info", Context.MODE_PRIVATE);
		// Without an accelerometer only a toast is shown; the object is still built, with asensor
		// left null.
		if(asensor==null)
		{
			Toast.makeText(context, "No sensor, can not control!", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Turning off also resets both sliders, whatever the mode. A mode outside 1 to 4 leaves the
	 * EnableSensor flag of both sliders as it was.
	 */
	public void setEnableGravity(boolean touch,int mmode) 
	{
		Log.e(TAG, "android.util.Log.e(TAG,touch "+touch+"mode "+mmode);
		if(touch)
		{
			mSensorManager.registerListener(this, asensor,SensorManager.SENSOR_DELAY_GAME);
		}
		else
		{
			mSensorManager.unregisterListener(this);
			show2.resetValue();
			show1.resetValue();
		}
		mode=mmode;
		isTouch=touch;
		if(mode==1||mode==3)
		{
			show1.EnableSensor=touch;
		}else if(mode==2||mode==4)
		{
			show2.EnableSensor=touch;
		}
	}


	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) 
	{	
		float values[] = event.values;
		float setXvl = 0;
		float setYvl = 0;
		float setXTempvl = 0;
		float setYTempvl = 0;
		
		
		int sensorType = event.sensor.getType();
		switch(sensorType)  
		{	        
			case Sensor.TYPE_ACCELEROMETER: 
				
				// The axes are crossed: the first reading feeds the slider's Y value and the
				// second feeds its X value.
				setYTempvl = values[0];
				setXTempvl = values[1];			
				// map the tilt of roughly -9.8..9.8 onto the slider's value range
				if(mode==1||mode==3)
				{
					// Example: with yMinVl 0, yMaxVl 100 and a first reading of 0, Y is 100 × (0 +
					// 9.8) / 18 ≈ 54.4, which the int cast truncates to 54.
					setYvl = (int)((show1.yMaxVl+show1.yMinVl)*((-setYTempvl+9.8f)/18));
					setXvl = (int)((show1.xMaxVl+show1.xMinVl)*((setXTempvl+9.8f)/18));
				}else
				{
					setYvl = (int)((show2.yMaxVl+show2.yMinVl)*((-setYTempvl+9.8f)/18));
					setXvl = (int)((show2.xMaxVl+show2.xMinVl)*((setXTempvl+9.8f)/18));
				}
				// With mode 0 the values above are computed, but no slider is updated.
				if(mode==1||mode==3)
				{
					show1.setValue(setXvl, setYvl);
				}
				else if(mode==2||mode==4)
				{
					show2.setValue(setXvl, setYvl);
				}
				break;
			}	
		}	
}
