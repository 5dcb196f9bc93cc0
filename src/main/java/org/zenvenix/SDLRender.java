package org.zenvenix;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import org.libsdl.app.SDLActivity;

/**
 * Surface view that passes its surface to the native rtc side and reports size changes to SDL's
 * native code. Its touch and key handlers consume nothing.
 */
public class SDLRender extends SurfaceView implements SurfaceHolder.Callback,
        View.OnKeyListener, View.OnTouchListener, SensorEventListener {

    private Activity mActivity                  = null;
    public MyApplication myapp                  = null;
    Context mContext                            = null;
    private float[][] lastTouchMVXY             = new float[2][2];
    private int screenWidth                     = 0;
    private int screenHeight                    = 0;
    private int mId                             = 0;
    private int mActivePointerId                = -1;
    private int mSecondaryPointerId             = -1;
    private int mMovePointerId                  = -1;
    protected Display mDisplay;
    protected SensorManager mSensorManager;
    protected float mWidth, mHeight;
    public boolean mIsSurfaceReady;

    public SDLRender(Context context) {
        super(context);
        myapp = (MyApplication) context.getApplicationContext();
        // Listeners, focus, the display and the sensor manager are set up only when myapp is
        // non-null. surfaceChanged reads mDisplay.
        if(myapp != null) {
            MyApplication.test_log("SDLRender: start ");
        }
        if(myapp != null) {
            getHolder().addCallback(this);
            setFocusable(true);
            setFocusableInTouchMode(true);
            requestFocus();
            setOnKeyListener(this);
            setOnTouchListener(this);
            mDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
            // A 1 by 1 placeholder size, used until surfaceChanged reports the real one.
            mWidth = 1.0f;
            mHeight = 1.0f;
            mIsSurfaceReady = false;
        }
        if(myapp != null) {
            MyApplication.test_log("SDLRender: ok ");
        }
    }

    public void setActivity(Activity activity)
    {
        mActivity = activity;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        Surface surface = holder.getSurface();
        MyApplication.test_log("SDLRender: surfaceCreated");
        // The surface reaches the native side only if rtc exists at creation time. An rtc created
        // later gets no surface until the surface is created again.
        if ((myapp != null) && (myapp.rtc != null)){
            myapp.rtc.SetSurface(surface);
            MyApplication.test_log("SDLRender: surfaceCreated: ok");
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if(myapp != null) {
            MyApplication.test_log("SDLRender: surfaceChanged");
        }
        mWidth = width;
        mHeight = height;
        if(myapp != null) {
            MyApplication.test_log("SDLRender: surfaceChanged: " + "nDeviceWidth=" + Integer.toString(width));
        }
        if(myapp != null) {
            MyApplication.test_log("SDLRender: surfaceChanged: " + "nDeviceHeight=" + Integer.toString(height));
        }
        // Both the screen size and the window size are given as the surface size. The resolution
        // is set before onNativeResize and onNativeSurfaceChanged so that both see the new size.
        SDLActivity.nativeSetScreenResolution(width, height, width, height, mDisplay.getRefreshRate());
        if(myapp != null) {
            MyApplication.test_log("SDLRender: surfaceChanged: " + "1");
        }
        SDLActivity.onNativeResize();
        if(myapp != null) {
            MyApplication.test_log("SDLRender: surfaceChanged: " + "2");
        }
        SDLActivity.onNativeSurfaceChanged();
        if(myapp != null) {
            MyApplication.test_log("SDLRender: surfaceChanged: ok");
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        if(myapp != null) {
            MyApplication.test_log("SDLRender: surfaceDestroyed");
        }
    }

    /**
     * Reclaims focus and reattaches the listeners, as the constructor does, so key and touch
     * events reach this view again after a resume.
     */
    public void handleResume() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        setOnKeyListener(this);
        setOnTouchListener(this);
    }

    public Surface getNativeSurface() {
        return getHolder().getSurface();
    }

    public void handlePause() {
    }

    /**
     * Returning false leaves touches unconsumed, so other handlers still receive them.
     */
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    }
    /**
     * Returning false leaves keys unconsumed, so other handlers still receive them.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }
}
