/*
 * Checks work mode 0, where touches on the overlay's key buttons and text typed into the hidden
 * edit field are sent to the remote as IOEvent JSON. startInGameMode picks the work mode and
 * button layout, starts the app and discards startup calls. events then reduces each sent message
 * to "key event". The tests show that sent() returns only messages since its last read, so each
 * assertion sees just the latest actions. Buttons are driven with tap and touch, and labels and
 * visibility are read back from the buttons.
 */
package org.zenvenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** Work mode 0: key buttons and typed text reach the remote as IOEvent JSON. */
public class RemoteKeysTest extends AppRun {
    /**
     * Settings must be stored before start() so the overlay is built for this layout.
     */
    private void startInGameMode(int gameMode) {
        app.setWorkMode(0);
        app.setGameMode(gameMode);
        start();
        // Drops calls made while starting.
        calls();
    }

    /** Each message sent as "key event", e.g. "q down". */
    private List<String> events() throws Exception {
        List<String> events = new ArrayList<>();
        for (String msg : sent()) {
            // Every message must carry an IOEvent object with key and event strings, or parsing
            // throws.
            JSONObject ev = new JSONObject(msg).getJSONObject("IOEvent");
            events.add(ev.getString("key") + " " + ev.getString("event"));
        }
        return events;
    }

    private String label(String key) {
        // Reads the label the button currently draws, which shift can change.
        return ((TextDrawable) button(key).getDrawable()).getText();
    }

    @Test
    public void keyPressAndReleaseAreSent() throws Exception {
        startInGameMode(0);
        tap("q");
        // One tap sends a press and a release.
        assertEquals(Arrays.asList("q down", "q up"), events());
    }

    @Test
    public void typedTextAndSpecialKeysAreSent() throws Exception {
        startInGameMode(0);
        activity.onMKeyMode();
        // Key mode focuses the edit field and shows the soft keyboard.
        assertTrue(fragment.mEditText.hasFocus());
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());

        fragment.mEditText.setText("q");
        fragment.mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ESCAPE));
        fragment.mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        // Set text sends a press and release per character, ESC down sends "esc down", and a
        // DPAD_LEFT release sends "< up".
        assertEquals(Arrays.asList("q down", "q up", "esc down", "< up"), events());
        // The field is emptied once its text has been sent.
        assertEquals("", fragment.mEditText.getText().toString());
    }

    @Test
    public void keysWithoutAButtonAreStillSent() throws Exception {
        startInGameMode(0);
        activity.onMKeyMode();
        fragment.mEditText.setText("@");
        fragment.mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_TAB));
        // Keys with no button on the layout, such as "@" and TAB, still go out.
        assertEquals(Arrays.asList("@ down", "@ up", "tab down"), events());
    }

    @Test
    public void oddEventKeySendsThePressOnTheFirstTapAndTheReleaseOnTheSecond() throws Exception {
        startInGameMode(1);
        tap("k");
        assertEquals(Arrays.asList("k down"), events());
        tap("k");
        // An odd-event key alternates, the first tap sends only the press and the second only the
        // release.
        assertEquals(Arrays.asList("k up"), events());
    }

    @Test
    public void shiftRelabelsTheSymbolKeysWhileHeld() {
        startInGameMode(0);
        FloatingActionButton shift = button("shl");
        // Shift changes the labels of the symbol keys only while it is held down.
        touch(shift, MotionEvent.ACTION_DOWN, shift.getX(), shift.getY());
        assertEquals("!", label("1"));
        assertEquals("?", label("/"));
        touch(shift, MotionEvent.ACTION_UP, shift.getX(), shift.getY());
        assertEquals("1", label("1"));
    }

    @Test
    public void dirTurnsIntoADirectionByWhereTheFingerLifts() throws Exception {
        startInGameMode(1);
        FloatingActionButton dir = button("dir");
        // Starts 100 px right of the button's centre, and the distance the finger moves before
        // lifting picks the direction.
        float cx = dir.getX() + dir.getWidth() / 2 + 100, cy = dir.getY() + dir.getHeight() / 2;
        touch(dir, MotionEvent.ACTION_DOWN, cx, cy);
        touch(dir, MotionEvent.ACTION_UP, cx + 60, cy);
        touch(dir, MotionEvent.ACTION_DOWN, cx, cy);
        touch(dir, MotionEvent.ACTION_UP, cx, cy - 60);
        touch(dir, MotionEvent.ACTION_DOWN, cx, cy);
        touch(dir, MotionEvent.ACTION_UP, cx, cy + 60);
        touch(dir, MotionEvent.ACTION_DOWN, cx, cy);
        // A 3 px move picks no direction, so this last lift sends no release.
        touch(dir, MotionEvent.ACTION_UP, cx + 3, cy + 3);
        // 60 px right, up and down lift as "d", "w" and "s".
        assertEquals(Arrays.asList("dir down", "d up", "dir down", "w up", "dir down", "s up", "dir down"), events());
    }

    @Test
    public void aButtonWhoseLabelNamesNoKeySendsNothing() throws Exception {
        // Puts 720 in the upper 16 bits and 1280 in the lower, giving 47187200; the positions
        // below pack two coordinates the same way.
        int wh = (720 << 16) | 1280;
        try (FileWriter out = new FileWriter(app.mKBfilePath)) {
            out.write("{\"KBMode\":{\"IONum\":1,\"IO0\":\"符号\",\"IOWH0\":" + wh + ",\"IOGame0\":["
                    + "{\"key\":\"!\",\"pos\":" + ((100 << 16) | 100) + ",\"bntSize\":100,\"oddEvent\":false},"
                    + "{\"key\":\"q\",\"pos\":" + ((100 << 16) | 300) + ",\"bntSize\":100,\"oddEvent\":false}]}}");
        }
        startInGameMode(0);
        tap("!");
        tap("q");
        // The "!" button's label names no key, so only "q" is sent.
        assertEquals(Arrays.asList("q down", "q up"), events());
    }

    @Test
    public void angDragSendsMoves() throws Exception {
        startInGameMode(1);
        FloatingActionButton ang = button("ang");
        touch(ang, MotionEvent.ACTION_DOWN, 500, 300);
        touch(ang, MotionEvent.ACTION_MOVE, 530, 320);
        // A move to the same point as the last one sends nothing, so there is only one "ang move".
        touch(ang, MotionEvent.ACTION_MOVE, 530, 320);
        assertEquals(Arrays.asList("ang down", "ang move"), events());
    }

    @Test
    public void hidTapCyclesTheKeyGroupsAndADragMovesIt() {
        startInGameMode(0);
        // Four taps cycle the groups: first hide "v", then hide letters and digits and show "esc",
        // then hide "esc", then show all again.
        tap("hid");
        assertEquals(View.GONE, button("v").getVisibility());
        assertEquals(View.VISIBLE, button("q").getVisibility());
        tap("hid");
        assertEquals(View.GONE, button("q").getVisibility());
        assertEquals(View.GONE, button("1").getVisibility());
        assertEquals(View.VISIBLE, button("esc").getVisibility());
        tap("hid");
        assertEquals(View.GONE, button("esc").getVisibility());
        tap("hid");
        assertEquals(View.VISIBLE, button("q").getVisibility());
        assertEquals(View.VISIBLE, button("esc").getVisibility());
        // Cycling the groups sends nothing to the remote.
        assertTrue(sent().isEmpty());

        FloatingActionButton hid = button("hid");
        float x = hid.getX();
        touch(hid, MotionEvent.ACTION_DOWN, x + 10, hid.getY() + 10);
        // A 100 px drag moves the button instead of counting as a tap, so the visible group does
        // not change.
        touch(hid, MotionEvent.ACTION_MOVE, x - 90, hid.getY() + 10);
        touch(hid, MotionEvent.ACTION_UP, x - 90, hid.getY() + 10);
        assertNotEquals(x, hid.getX(), 1f);
        assertEquals(View.VISIBLE, button("q").getVisibility());
    }
}
