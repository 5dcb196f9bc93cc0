package org.zenvenix;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.view.Display;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.WindowManager;

/**
 * Builds touch events for the default display and injects them. The screen size is read once,
 * at construction.
 */
public class VirtualTouchScreen {
    private Context context;
    private InputManager inputManager;
    private int screenWidth;
    private int screenHeight;

    public VirtualTouchScreen(Context context) {
        this.context = context;
        inputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
        getScreenSize();
    }

    private void getScreenSize() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
    }

    public void sendTouchEvent(float x, float y) {
        // Down time and event time are equal, as they are for the first event of a gesture.
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis();

        MotionEvent.PointerProperties[] pointerProperties = new MotionEvent.PointerProperties[1];
        MotionEvent.PointerCoords[] pointerCoords = new MotionEvent.PointerCoords[1];

        MotionEvent.PointerProperties pp = new MotionEvent.PointerProperties();
        // Pointer id 0 is the first finger down. Any later MOVE or UP for this touch needs the
        // same id.
        pp.id = 0;
        pp.toolType = MotionEvent.TOOL_TYPE_FINGER;
        pointerProperties[0] = pp;

        MotionEvent.PointerCoords coordinate = new MotionEvent.PointerCoords();
        coordinate.x = x;
        coordinate.y = y;
        // Pressure and size are both at 1.0, their full normalized value.
        coordinate.pressure = 1.0f;
        coordinate.size = 1.0f;
        pointerCoords[0] = coordinate;

        // The pointer count of 1 must match the length of both arrays. x and y are in screen
        // pixels.
        MotionEvent event = MotionEvent.obtain(
                downTime,
                eventTime,
                MotionEvent.ACTION_DOWN,
                1,
                pointerProperties,
                pointerCoords,
                0,   // meta state
                0,   // button state
                1.0f, // xPrecision
                1.0f, // yPrecision
                0,  // deviceId
                0,  // edgeFlags
                InputDevice.SOURCE_TOUCHSCREEN,
                0  // flags
        );
        inputManager.injectInputEvent(event, 0);
    }
}
