/*
 * Base for the Robolectric tests. Each test takes the application Robolectric built, starts
 * CallActivity through its full lifecycle and drives key buttons with synthetic touches, running
 * queued main-thread work after each event. After each test the static engine fields are cleared
 * and the flashrtcs folder is deleted, because statics and files outlive one test's application.
 */
package org.zenvenix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as Android does and drives its key buttons with touches. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    protected MyApplication app;
    protected CallActivity activity;
    protected CallFragment fragment;

    @Before
    public void takeApp() {
        // Taken before each test, so a test can change settings before calling start().
        app = (MyApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void endProcess() {
        // One process per test: the next test's MyApplication makes its own engine and folders.
        MyApplication.rtc = null;
        MyApplication.rtc_cb = null;
        // Removes the folders and files the app made, so clip and capture counts start from zero.
        delete(new File(MyApplication.SDPATH, "flashrtcs"));
    }

    /**
     * Deletes depth first, because File.delete fails on a non-empty directory. listFiles returns
     * null for plain files and missing paths, which ends the recursion.
     */
    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    protected CallActivity start() {
        // setup() takes the activity through create, start, resume and visible, so onCreate has
        // attached the fragment and created the engine.
        activity = Robolectric.buildActivity(CallActivity.class).setup().get();
        fragment = activity.callFragment;
        return activity;
    }

    protected static void idle() {
        // Runs tasks posted to the main looper, such as the engine callbacks that RTCCallback
        // posts through its handler.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected FloatingActionButton button(String key) {
        // Relies on mFBntList and mKeyList sharing indexes. An unknown key gives index -1, and the
        // get throws.
        return fragment.mFBntList.get(fragment.mKeyList.indexOf(key));
    }

    protected static void touch(View view, int action, float x, float y) {
        // A single-pointer event with zero down and event times; the looper is idled so posted
        // work runs before the next event.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle();
    }

    protected static void tap(View view) {
        // Down, then up, at the same point, 10 pixels past the view's x and y.
        touch(view, MotionEvent.ACTION_DOWN, view.getX() + 10, view.getY() + 10);
        touch(view, MotionEvent.ACTION_UP, view.getX() + 10, view.getY() + 10);
    }

    protected void tap(String key) {
        tap(button(key));
    }

    /** The engine calls recorded since the last call of this method. */
    protected List<String> calls() {
        // Copies and then clears, so the next call sees only newer engine calls.
        List<String> calls = new ArrayList<>(MyApplication.rtc.calls);
        MyApplication.rtc.calls.clear();
        return calls;
    }

    protected List<String> sent() {
        List<String> sent = new ArrayList<>();
        // Strips the 12-character "SendMessage(" prefix and the closing parenthesis, leaving the
        // JSON payload.
        for (String call : calls()) if (call.startsWith("SendMessage(")) sent.add(call.substring(12, call.length() - 1));
        return sent;
    }
}
