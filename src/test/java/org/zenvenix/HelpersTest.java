/*
 * Exercises helpers that no key or menu reaches, each called the way the app calls it, on an app
 * started through AppRun. The RecordingInputManager shadow swaps InputManager's injection for a
 * list, so the virtual touch screen's output can be read back. Other tests observe what the
 * helpers produce: views drawn into a bitmap, listener callbacks, row text sizes, the started
 * picker intent, and the layout name list.
 */
package org.zenvenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.input.InputManager;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.InputEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManager;

/** The helpers no key or menu reaches, each called as the app would call it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HelpersTest.RecordingInputManager.class)
public class HelpersTest extends AppRun {
    /** Keeps the events injected into the input system. */
    @Implements(InputManager.class)
    public static class RecordingInputManager extends ShadowInputManager {
        /**
         * Static, so events survive between tests; each test that reads it must clear it first.
         */
        static final List<InputEvent> injected = new ArrayList<>();

        /**
         * Replaces real injection, which Robolectric cannot perform, and records the event
         * instead.
         */
        @Implementation
        @Override
        protected boolean injectInputEvent(InputEvent event, int mode) {
            injected.add(event);
            // Reports the injection as succeeded to the caller.
            return true;
        }
    }

    @Test
    public void virtualTouchScreenInjectsATouchDown() {
        // Clears events left by earlier tests so that index 0 below is this test's event.
        RecordingInputManager.injected.clear();
        new VirtualTouchScreen(app).sendTouchEvent(120f, 80f);
        // The first injected event must be a touch down carrying the exact coordinates passed in.
        MotionEvent event = (MotionEvent) RecordingInputManager.injected.get(0);
        assertEquals(MotionEvent.ACTION_DOWN, event.getAction());
        assertEquals(120f, event.getX(), 0f);
        assertEquals(80f, event.getY(), 0f);
    }

    @Test
    public void simulatedTapReachesTheViewsAsDownAndUp() {
        start();
        List<Integer> actions = new ArrayList<>();
        // Records every action the render view receives, in arrival order.
        activity.sdlRender.setOnTouchListener((v, e) -> actions.add(e.getAction()));
        // 640,360 is the centre of the 1280x720 screen AppRun starts on, so the tap lands on the
        // render view.
        new AppSimulateTouch(app, activity).simulateTouch(640, 360);
        assertEquals(Arrays.asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP), actions);
    }

    @Test
    public void textDrawableDrawsItsTextOrItsIcon() {
        Bitmap bitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        new TextDrawable("W", 60, Color.RED, null).draw(new Canvas(bitmap));
        boolean red = false;
        // Scans the 80x80 bitmap until the first pure red pixel, so a red glyph anywhere counts.
        for (int x = 0; x < 80 && !red; x++) for (int y = 0; y < 80 && !red; y++) red = bitmap.getPixel(x, y) == Color.RED;
        assertTrue(red);

        ColorDrawable icon = new ColorDrawable(Color.GREEN);
        icon.setBounds(0, 0, 10, 10);
        TextDrawable withIcon = new TextDrawable("x", 60, Color.RED, icon);
        withIcon.draw(new Canvas(bitmap));
        // The icon's bounds are 0..10, so pixel 5,5 must be the icon's green.
        assertEquals(Color.GREEN, bitmap.getPixel(5, 5));
        assertEquals("x", withIcon.getText());
    }

    @Test
    public void adapterAppliesItsFontSizeAndWidthToBothRowKinds() {
        MyAdapter adapter = new MyAdapter(app, android.R.layout.simple_list_item_1, Arrays.asList("a", "b"), 20, 300);
        FrameLayout parent = new FrameLayout(app);
        // The adapter's size of 20 is in scaled pixels, so the expected pixel size is 20 times
        // scaledDensity.
        float px = 20 * app.getResources().getDisplayMetrics().scaledDensity;
        // Both the normal row and the drop-down row must get the same size and the 300 px width
        // cap.
        for (TextView row : Arrays.asList((TextView) adapter.getView(0, null, parent), (TextView) adapter.getDropDownView(1, null, parent))) {
            assertEquals(px, row.getTextSize(), 0.01f);
            assertEquals(300, row.getMaxWidth());
        }
    }

    @Test
    public void openSpecifyFolderStartsThePickerAtTheFolder() {
        start();
        app.openSpecifyFolder(activity, "/storage/emulated/0/DCIM/Camera");
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // The path under /storage/emulated/0 becomes the document id primary:DCIM/Camera, with its
        // slash encoded as %2f.
        assertEquals(Uri.parse("content://com.android.externalstorage.documents/document/primary:DCIM%2fCamera"),
                picker.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI));
    }

    @Test
    public void ioListNamesTheLayoutsAndANewOne() {
        start();
        // The list holds the five layout names followed by the entry for creating a new layout.
        assertEquals(Arrays.asList("键盘", "游戏", "鼠标", "方向键", "短视频编辑", "新建模式"), app.getIOList(4));
    }
}
