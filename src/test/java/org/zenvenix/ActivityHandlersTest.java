/*
 * Robolectric tests that start the real activity, tap its key buttons and check the handlers'
 * effects: the shared MediaFiles state, views, files on disk, and the engine object's recorded
 * calls and settings. Native graphics mode makes drawing and bitmap encoding run for real, which
 * the snapshot test relies on. Surface callbacks are fired by hand on Robolectric's fake holders,
 * because no real surface is created.
 */
package org.zenvenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.libsdl.app.SDLActivity;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.rtc.RendererCommon;

/** Work mode 3 keys outside the editor, the activity's other handlers, engine audio and picture. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityHandlersTest extends AppRun {
    /**
     * Reads the default color of a key button's background tint. The recording test expects blue
     * for on and a green for off.
     */
    private int tint(String key) {
        return button(key).getBackgroundTintList().getDefaultColor();
    }

    /**
     * One tap must write exactly one non-empty JPEG. After that file is deleted, a fresh MyAppSnap
     * capture must again leave exactly one file, so each capture writes one file.
     */
    @Test
    public void angTakesOneSnapshotOfTheWindow() {
        start();
        tap("ang");
        File[] shots = new File(MyApplication.SDPATH, "flashrtcs/flashrtc_capture").listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().endsWith(".jpg"));
        assertTrue(shots[0].length() > 0);
        shots[0].delete();
        new MyAppSnap(activity, activity).onCapture();
        assertEquals(1, shots[0].getParentFile().listFiles().length);
    }

    /**
     * Three taps go on, off, on. onDisconnect must then stop the still-running timer and reset the
     * status to 0.
     */
    @Test
    public void recordStartsAndStopsTheCaptureTimer() {
        start();
        MediaFiles mediaFiles = app.mediaFiles;
        tap("1");
        assertEquals(1, mediaFiles.mRecordStatus);
        assertNotNull(mediaFiles.mSnap.mTimer);
        assertEquals(Color.BLUE, tint("1"));
        tap("1");
        assertEquals(0, mediaFiles.mRecordStatus);
        assertNull(mediaFiles.mSnap.mTimer);
        assertEquals(Color.parseColor("#FF00CC00"), tint("1"));
        tap("1");
        assertNotNull(mediaFiles.mSnap.mTimer);
        activity.onDisconnect();
        assertEquals(0, mediaFiles.mRecordStatus);
        assertNull(mediaFiles.mSnap.mTimer);
    }

    /**
     * The preview must share a parent with the render view. Its surface callbacks are run by hand
     * as a real surface would run them, and the second tap detaches that same view.
     */
    @Test
    public void cameraKeyShowsAndHidesThePreviewSurface() {
        start();
        tap("4");
        assertSame(activity.sdlRender.getParent(), activity.cameraView.getParent());
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(activity.cameraView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback preview : holder.getCallbacks()) preview.surfaceCreated(holder);
        View preview = activity.cameraView;
        tap("4");
        assertNull(activity.cameraView);
        assertNull(preview.getParent());
    }

    /** A camera that has no 640x480 preview size refuses those parameters. */
    @Implements(Camera.class)
    public static class CameraWithout640x480 extends ShadowCamera {
        /**
         * Throws on every setParameters call, whatever the size, so the preview's error path runs.
         */
        @Implementation
        @Override
        protected void setParameters(Camera.Parameters parameters) {
            throw new RuntimeException("setParameters failed");
        }
    }

    @Test
    @Config(shadows = CameraWithout640x480.class)
    public void aCameraWithoutThePreviewSizeLeavesThePreviewEmpty() {
        start();
        tap("4");
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(activity.cameraView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback preview : holder.getCallbacks()) preview.surfaceCreated(holder);
        tap("4");
        assertNull(activity.cameraView);
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds, for a RecorderData call, since the
     * recorder's buffers reach the engine asynchronously. Turning the mic off must drop the
     * recorder.
     */
    @Test
    public void micFeedsTheRecorderBuffersToTheEngineUntilStopped() throws Exception {
        start();
        calls();
        tap("mm");
        assertEquals(1, app.mediaFiles.mMic);
        boolean fed = false;
        for (int i = 0; i < 100 && !fed; i++) {
            Thread.sleep(50);
            for (String call : MyApplication.rtc.calls) fed |= call.startsWith("RecorderData(");
        }
        assertTrue(fed);
        tap("mm");
        assertEquals(0, app.mediaFiles.mMic);
        assertNull(app.mediaFiles.mAudioRecorder);
    }

    /**
     * Each Fn tap flips the stored orientation and the requested one; key 3 finishes the activity.
     */
    @Test
    public void fnFlipsLandscapeAndThreeHangsUp() {
        start();
        tap("Fn ");
        assertEquals(1, app.getLandscap());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        tap("Fn ");
        assertEquals(0, app.getLandscap());
        tap("3");
        assertTrue(activity.isFinishing());
    }

    /**
     * hid hides the function keys but stays visible itself, so a second tap can bring them back.
     */
    @Test
    public void hidHidesAndShowsTheFunctionKeys() {
        start();
        tap("hid");
        assertEquals(View.GONE, button("1").getVisibility());
        assertEquals(View.VISIBLE, button("hid").getVisibility());
        tap("hid");
        assertEquals(View.VISIBLE, button("1").getVisibility());
    }

    /**
     * Capture registers the VideoView; ids 1 and 2 show and hide it; surface 0 makes the fragment
     * background fully transparent.
     */
    @Test
    public void captureVideoViewAndBackgroundHandlers() {
        start();
        activity.onCreateCapture(0);
        assertTrue(app.mediaFiles.mSnap.mViewVector.contains(activity.videoView));
        assertSame(activity.videoView, activity.openVideoView(1));
        assertEquals(View.VISIBLE, activity.videoView.getVisibility());
        activity.openVideoView(2);
        assertEquals(View.GONE, activity.videoView.getVisibility());
        activity.onChangeSurface(0);
        assertEquals(0, fragment.mFragLayout2.getBackground().getAlpha());
    }

    /**
     * A 1280x720 screen and a 640x480 remote give fit 640*720/480 = 960 by 720; fill returns to
     * the full width of 1280.
     */
    @Test
    public void scalingFitsTheRemoteAspectOrFillsTheScreen() {
        start();
        MyApplication.rtc_cb.OnDecode(640, 480);
        activity.onVideoScalingSwitch(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        ViewGroup.LayoutParams lp = activity.sdlRender.getLayoutParams();
        assertEquals(960, lp.width);
        assertEquals(720, lp.height);
        activity.onVideoScalingSwitch(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        assertEquals(1280, activity.sdlRender.getLayoutParams().width);
    }

    /**
     * Only the exact 1920x1080 match sets index 3. The unmatched 1000x1000 leaves it at 3.
     */
    @Test
    public void captureFormatSavesTheMatchingResolutionOnly() {
        start();
        activity.onCaptureFormatChange(1920, 1080, 30);
        assertEquals(3, app.getResolution());
        assertEquals(3, MyApplication.rtc.settings.get("setResolution"));
        activity.onCaptureFormatChange(1000, 1000, 30);
        assertEquals(3, app.getResolution());
    }

    /**
     * Both buffers reach the AudioTrack, and the first write is 960 bytes: the length passed in,
     * not the 1920-byte array.
     */
    @Test
    public void pcmFromTheEngineIsPlayed() {
        start();
        List<byte[]> played = new ArrayList<>();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.add(data);
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            MyApplication.rtc_cb.OnPcmPlay(new byte[1920], 960);
            MyApplication.rtc_cb.OnPcmPlay(new byte[1920], 1920);
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
        assertEquals(2, played.size());
        assertEquals(960, played.get(0).length);
    }

    /**
     * Modes are set before start so the layout they pick is built. After a 640x480 decode report,
     * the IOEvent sent for "q" carries w 960 and h 720.
     */
    @Test
    public void keyTouchesAreMappedWithTheDecodedRemoteSize() throws Exception {
        app.setWorkMode(0);
        app.setGameMode(0);
        start();
        calls();
        MyApplication.rtc_cb.OnDecode(640, 480);
        tap("q");
        JSONObject ev = new JSONObject(sent().get(0)).getJSONObject("IOEvent");
        assertEquals(960, ev.getInt("w"));
        assertEquals(720, ev.getInt("h"));
    }

    /**
     * Creating the render surface hands it to the engine, and a change to 800x600 reaches
     * SDLActivity's size fields with exactly one resize counted.
     */
    @Test
    public void renderSurfaceGoesToTheEngineAndSizeChangesToSDL() {
        start();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(activity.sdlRender).getFakeSurfaceHolder();
        int resizes = SDLActivity.resizes;
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        holder.emitSurfaceChanged(0, 800, 600);
        assertSame(holder.getSurface(), MyApplication.rtc.surface);
        assertEquals(800, SDLActivity.width);
        assertEquals(600, SDLActivity.windowHeight);
        assertEquals(resizes + 1, SDLActivity.resizes);
        assertFalse(MyApplication.rtc.calls.isEmpty());
    }
}
