/*
 * Shows a 640x480 live preview from the legacy Camera API on a SurfaceHolder. The constructor
 * registers itself as the holder's callback, surfaceCreated opens the camera and starts the
 * preview, and surfaceDestroyed stops and releases it. test_log writes lines through one static
 * FileWriter that is shared by all instances.
 */
package org.zenvenix;

import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;

import java.io.FileWriter;
import java.io.IOException;

public class CameraPreview implements SurfaceHolder.Callback {
	public static final String SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	static FileWriter g_fp = null;


	public static void test_log(String msg)
	{
		String logPath = SDPATH + "/gxh-java-campreview.txt";
		try {
			if (g_fp == null) {
				// The writer is created once per process without append, so the first log call
				// empties the file. After that the writer stays open and is flushed after each
				// line.
				g_fp = new FileWriter(logPath);
			}
			msg += " \n";
			g_fp.write(msg);
			g_fp.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	
    private SurfaceHolder surfaceHolder;
    private Camera camera;

    public CameraPreview(SurfaceHolder holder) {
        this.surfaceHolder = holder;
        this.surfaceHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Camera.open() opens the first back-facing camera. setParameters throws if 640x480 is not
        // a supported preview size; that is logged like a display error and no preview starts.
        camera = Camera.open(); // 打开相机
        // If Camera.open returns null because there is no back camera, the NullPointerException is
        // caught as a RuntimeException.
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(640, 480); // 设置预览尺寸
            camera.setParameters(parameters);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        	test_log("CameraPreview.surfaceCreated: e=" + e.getMessage());
        }
    }

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, 
			                   int width, int height) {
    	// Size changes are only logged; the preview keeps its 640x480 setting.
    	test_log("CameraPreview.surfaceChanged: width=" + Integer.toString(width));
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
        // 当 Surface 销毁时释放相机资源
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Clearing the field lets a later surfaceCreated open the camera again, and a repeated
            // destroy then does nothing.
            camera = null;
        }
	}
}
