/*
 * Injects a synthetic tap into an activity: it builds a down and an up MotionEvent at the same
 * point and passes both to the activity's own dispatchTouchEvent, so its views receive them as a
 * normal touch.
 */
package org.zenvenix;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

public class AppSimulateTouch {
	public MyApplication myapp = null;
	Context mContext = null;
	Activity mActivity = null;
	public AppSimulateTouch(Context context, Activity activity) {
		mContext = context;
		mActivity = activity;
		// The cast throws ClassCastException unless the application object is a MyApplication.
		myapp = (MyApplication)mContext.getApplicationContext();
	}
	
	// Dispatches a down event followed by an up event at (x, y) to the activity.
	public void simulateTouch(float x, float y) {
		MotionEvent downEvent = MotionEvent.obtain(System.currentTimeMillis(),
				         System.currentTimeMillis(), 
				         MotionEvent.ACTION_DOWN, 
				         x, y, 0);
        MotionEvent upEvent = MotionEvent.obtain(System.currentTimeMillis(), 
        	                  System.currentTimeMillis(), 
        	                  MotionEvent.ACTION_UP, 
        	                  x, y, 0);
        mActivity.dispatchTouchEvent(downEvent);
        mActivity.dispatchTouchEvent(upEvent);
	}
}
