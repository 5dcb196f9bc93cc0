package org.zenvenix;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.display.DisplayManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Captures the host activity's window into JPEG files in a capture folder, either once per
 * onCapture call or every 80 ms from a timer.
 */
public class MyAppSnap {
    private final Context context;
    public MyApplication myapp  = null;
    private Activity mActivity  = null;
    private View mView          = null;
    private Bitmap mBitmap      = null;
    private Canvas mCanvas      = null;
    public String SDPATH        = null;
    private static final String STORE_DIRECTORY = Environment.getExternalStorageDirectory().toString();
    private static final int VIRTUAL_DISPLAY_FLAGS = DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC;
    private static final String SCREENCAP_NAME = "screenshot.png";
    private MediaProjectionManager mediaProjectionManager;
    private MediaProjection mediaProjection;
    private String mFolderPath = null;
    private int mFrameIdx = 0;
    public Timer mTimer                  = null;
    public TimerTask mTimerTask          = null;
    public Vector<View> mViewVector = new Vector<View>();
    /**
     * Index into mViewVector of the extra view drawn over each frame. -1, or any value outside the
     * list, draws no extra view.
     */
    public int mIdx                 = -1;

    public MyAppSnap(Context context, Activity activity) {
        this.context= context;
        mActivity   = activity;
        myapp       = (MyApplication)context.getApplicationContext();
        SDPATH      = myapp.SDPATH;
        // All frames go into this folder. mkdir creates only the last level, so the parent under
        // SDPATH must already exist.
        mFolderPath = SDPATH + "/flashrtcs/flashrtc_capture";
        File file   = new File(mFolderPath);
        if(file.exists() && file.isDirectory()){
        }
        else{
            file.mkdir();
        }
    }

    public void addView(View view) {
        mViewVector.add(view);
    }

    public void setViewIdx(int index)
    {
        mIdx = index;
    }

    /**
     * Prepares a reusable bitmap and canvas sized to the decor view. Call it after layout, because
     * createBitmap throws on a zero width or height. Each object is made only once, so later size
     * changes are not picked up.
     */
    public void startCapture() {
        if(mView == null) {
            mView = mActivity.getWindow().getDecorView();
        }
        if(mBitmap == null) {
            mBitmap = Bitmap.createBitmap(mView.getWidth(), mView.getHeight(), Bitmap.Config.ARGB_8888);
        }
        if(mCanvas == null) {
            mCanvas = new Canvas(mBitmap);
        }
    }

    public void onCapture() {
        long callTime1 = SystemClock.uptimeMillis();
        // With a canvas from startCapture, every frame redraws into the same bitmap. Without one,
        // each frame takes a fresh copy of the drawing cache.
        if(mCanvas != null) {
            mView.draw(mCanvas);
            int size = mViewVector.size();
            // The extra view is drawn after the decor view, so it lands on top.
            if((size > 0) && ((mIdx >= 0) && (mIdx < size))) {
                View view = mViewVector.get(mIdx);
                view.draw(mCanvas);
            }
        }
        else {
            if(mView == null) mView = mActivity.getWindow().getDecorView();
            mView.setDrawingCacheEnabled(true);
            mBitmap = Bitmap.createBitmap(mView.getDrawingCache());
            mView.setDrawingCacheEnabled(false);
        }
        long callTime2 = SystemClock.uptimeMillis();
        int diffTime = (int)(callTime2-callTime1);
        MyApplication.test_log("onCapture: " + "diffTime=" + Integer.toString(diffTime));
        try {
            SimpleDateFormat sdf    = new SimpleDateFormat("yyyyMMddhhmmss");
            // The frame index keeps names unique when two frames fall in the same second, for
            // example screenshot_<stamp>_12.jpg and screenshot_<stamp>_13.jpg.
            String path             = mFolderPath + "/" + "screenshot_" + sdf.format(new Date()) + "_" + Integer.toString(mFrameIdx) + ".jpg";
            File file               = new File(path);
            OutputStream out        = new FileOutputStream(file);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            String estr = e.toString();
            MyApplication.test_log("onCapture: e=" + estr);
        }
        // The second timing covers only the JPEG encode and file write, counted from the end of
        // the draw.
        callTime1 = callTime2;
        callTime2 = SystemClock.uptimeMillis();
        diffTime = (int)(callTime2-callTime1);
        MyApplication.test_log("onCapture: 2: diffTime=" + Integer.toString(diffTime));
        // Incremented even when the write failed, so a gap in the numbering marks a lost frame.
        mFrameIdx++;
    }

    public void startTimer() {
        // A call while a timer already exists does nothing.
        if(mTimer == null) {
            MyApplication.test_log("startTimer");
            mTimer = new Timer();
            // Timer threads may not touch views, so each tick posts the capture to the UI thread.
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            onCapture();
                        }
                    });
                }
            };
            // The first capture runs at once, then one every 80 ms (about 12.5 per second). If a
            // capture takes longer than that, the posted runnables pile up on the UI thread.
            mTimer.schedule(mTimerTask, 0, 80);
            MyApplication.test_log("initTimer ok");
        }
    }

    /**
     * This stops further ticks, but runnables already posted to the UI thread still run.
     */
    public void stopTimer() {
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
        if(mTimerTask != null){
            mTimerTask.cancel();
        }
    }

}
