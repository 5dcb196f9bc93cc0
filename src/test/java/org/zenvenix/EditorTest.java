/*
 * Robolectric tests of the short-video editor. Each test writes tiny clip files with rising
 * modification times into the record folder, starts the app and taps "2" to enter the editor. It
 * then drives page buttons, function keys, document-picker results and engine status callbacks.
 * Assertions compare the editing calls the engine recorded, as callShortMV(file,mode,value,what)
 * strings, along with button lists, selection flags, toasts and files on disk.
 */
package org.zenvenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Work mode 3: the key buttons drive the short-video editor over clips made for the run. */
public class EditorTest extends AppRun {
    /**
     * Absolute paths of the clips in the order they were made, which is the order the combine and
     * play lists are expected to follow.
     */
    private final List<String> clips = new ArrayList<>();
    private MediaFiles editor;

    /**
     * Each clip holds four bytes and is dated one second after the previous one, so sorting by
     * time matches the index. The final calls() discards the engine calls made while starting and
     * entering the editor.
     */
    private void startWithClips(int count) throws Exception {
        start();
        File folder = new File(MyApplication.SDPATH, "flashrtcs/flashrtc_record");
        for (int i = 0; i < count; i++) {
            File clip = new File(folder, "clip" + i + ".mp4");
            try (FileOutputStream out = new FileOutputStream(clip)) {
                out.write(new byte[] {0, 0, 0, 24});
            }
            clip.setLastModified(1_000_000_000_000L + i * 1000L);
            clips.add(clip.getAbsolutePath());
        }
        editor = app.mediaFiles;
        tap("2");
        calls();
    }

    /**
     * The page button at the given index on the editor's current page.
     */
    private FloatingActionButton page(int index) {
        return editor.mvFBntList.get(index);
    }

    private String shortMV(String file, int mode, int value, int what) {
        return "callShortMV(" + file + "," + mode + "," + value + "," + what + ")";
    }

    /** The editing calls the engine got since the last look. */
    private List<String> engine() {
        List<String> engine = new ArrayList<>();
        for (String call : calls()) if (call.startsWith("callShortMV(")) engine.add(call);
        return engine;
    }

    /**
     * Builds an external-storage document URI under "primary:". The tests expect it to resolve to
     * /sdcard/ plus the path.
     */
    private ShadowActivity.IntentForResult picked(String documentPath) {
        return picked(Uri.parse("content://com.android.externalstorage.documents/document/primary:" + documentPath));
    }

    /**
     * Takes the next picker intent that a tap started and answers it with RESULT_OK and the URI.
     * The intent is returned so the test can check its request code.
     */
    private ShadowActivity.IntentForResult picked(Uri uri) {
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        return picker;
    }

    /**
     * Three clips give page buttons labelled a, b and c. Tapping a page button toggles its
     * selection flag, and leaving with "2" detaches the page buttons.
     */
    @Test
    public void keyTwoEntersTheEditorWithAPageButtonPerClipAndLeavesIt() throws Exception {
        startWithClips(3);
        assertEquals(1, fragment.mEditRecordStatus);
        assertEquals(3, editor.mvFBntList.size());
        assertEquals(Arrays.asList("a", "b", "c"), editor.mvKeyList);
        assertEquals(View.VISIBLE, page(2).getVisibility());
        assertEquals(View.VISIBLE, button("0").getVisibility());

        tap(page(1));
        assertTrue(editor.mvColorVector.get(1));
        tap(page(1));
        assertFalse(editor.mvColorVector.get(1));

        FloatingActionButton a = page(0);
        tap("2");
        assertEquals(0, fragment.mEditRecordStatus);
        assertNull(a.getParent());
    }

    /**
     * After a music pick with request code 5, key "6" sends 1280 and 720 twice with what 2, 3, 18
     * and 19. It then sends each clip in time order with mode 2, the music with mode 1 and finally
     * mode 1 with what 0.
     */
    @Test
    public void composeSendsTheClipsTheMusicAndStartsTheThread() throws Exception {
        startWithClips(3);
        tap("5");
        assertEquals(5, picked("Music/song.mp3").requestCode);
        assertEquals("/sdcard/Music/song.mp3", editor.mMusiceFilename);
        calls();
        tap("6");
        assertEquals(Arrays.asList(shortMV("", -1, 1280, 2), shortMV("", -1, 720, 3), shortMV("", -1, 1280, 18), shortMV("", -1, 720, 19),
                shortMV(clips.get(0), 2, -1, -1), shortMV(clips.get(1), 2, -1, -1), shortMV(clips.get(2), 2, -1, -1),
                shortMV("/sdcard/Music/song.mp3", 1, -1, -1), shortMV("", 1, -1, 0)), engine());
    }

    /**
     * A MediaStore audio URI resolves to a file under the external storage Music folder; only the
     * path prefix is checked.
     */
    @Test
    public void musicPickedFromTheMediaStoreIsItsFile() throws Exception {
        startWithClips(1);
        ContentValues song = new ContentValues();
        song.put(MediaStore.MediaColumns.DISPLAY_NAME, "song.mp3");
        song.put(MediaStore.MediaColumns.RELATIVE_PATH, "Music/");
        Uri uri = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
        tap("5");
        picked(uri);
        assertTrue(editor.mMusiceFilename, editor.mMusiceFilename.startsWith(Environment.getExternalStorageDirectory() + "/Music/song"));
    }

    /**
     * Insert toasts the picked video's path. addExtMVFileName then sends the first clip with mode
     * 6, the given clip with mode 3, and mode 1 with what 2.
     */
    @Test
    public void insertHandsThePickedVideoOnAndTranscodesIt() throws Exception {
        startWithClips(2);
        tap("3");
        picked("DCIM/extra.mp4");
        assertEquals("/sdcard/DCIM/extra.mp4", ShadowToast.getTextOfLatestToast());

        calls();
        editor.addExtMVFileName(clips.get(1));
        assertEquals(Arrays.asList(shortMV(clips.get(0), 6, -1, -1), shortMV(clips.get(1), 3, -1, -1), shortMV("", 1, -1, 2)), calls());
    }

    /**
     * With nothing selected, delete asks for confirmation and then sends what 16 with value 1.
     * With a page selected, it deletes that clip's file and blanks its label without asking. The
     * next delete, with nothing selected, opens a new confirmation.
     */
    @Test
    public void deleteAsksTheEngineToDeleteAllOrRemovesTheSelectedClips() throws Exception {
        startWithClips(3);
        tap("6");
        calls();
        tap("7");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList(shortMV("", -1, 1, 16)), engine());

        tap(page(0));
        tap("7");
        assertFalse(new File(clips.get(0)).exists());
        assertTrue(new File(clips.get(1)).exists());
        assertEquals("", editor.mvKeyList.get(0));
        tap("7");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != confirm && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /**
     * With internal recording on, "4" shows the VideoView and plays the selected second clip
     * through the engine; the first four engine calls are left out of the check. A second "4"
     * sends only mode 2 with an empty file and resets mIdx to -1.
     */
    @Test
    public void playThroughTheEngineStartsAndStops() throws Exception {
        app.setInterRecord(1);
        startWithClips(2);
        tap(page(1));
        calls();
        tap("4");
        assertEquals(View.VISIBLE, activity.videoView.getVisibility());
        assertEquals(0, editor.mSnap.mIdx);
        List<String> engine = engine();
        assertEquals(Arrays.asList(shortMV(clips.get(1), 2, -1, -1), shortMV("", 1, -1, 3)), engine.subList(4, engine.size()));

        tap("4");
        assertEquals(Arrays.asList(shortMV("", 2, -1, -1)), engine());
        assertEquals(-1, editor.mSnap.mIdx);
    }

    /**
     * In play mode 0 the selected clips go to the media player's list. A completion moves the
     * VideoView on to the second clip, pause and resume keep it playing, and "4" again clears the
     * list and stops playback.
     */
    @Test
    public void playThroughTheMediaPlayerFillsTheVideoViewAndStops() throws Exception {
        startWithClips(2);
        editor.mPlayMode = 0;
        tap(page(0));
        tap(page(1));
        tap("4");
        assertEquals(View.VISIBLE, activity.videoView.getVisibility());
        MyMediaPlayer player = editor.myMediaPlayer;
        assertEquals(clips, player.mTextList);

        player.createMediaPlayer(activity.videoView, "");
        shadowOf(activity.videoView).getOnCompletionListener().onCompletion(null);
        assertEquals(clips.get(1), shadowOf(activity.videoView).getVideoPath());
        player.onPause();
        player.onResume();
        assertTrue(activity.videoView.isPlaying());

        tap("4");
        assertNull(player.mTextList);
        assertFalse(activity.videoView.isPlaying());
    }

    /**
     * With no page selected, "4" opens a picker with request code 3, and the picked file is played
     * through the engine.
     */
    @Test
    public void playWithNothingSelectedPlaysThePickedFile() throws Exception {
        startWithClips(2);
        tap("4");
        calls();
        assertEquals(3, picked("Movies/b.mp4").requestCode);
        assertEquals(Arrays.asList(shortMV("/sdcard/Movies/b.mp4", 2, -1, -1), shortMV("", 1, -1, 3)), calls());
    }

    /**
     * Engine reports are posted to the main looper, so idle() runs before each check. Progress 42
     * fills the bar and shows "42%". Status 1 adds an extra-clip button with a toast, status 4
     * shows another toast, and status 8 hides the video view.
     */
    @Test
    public void engineReportsReachTheEditor() throws Exception {
        startWithClips(2);
        MyApplication.rtc_cb.OnFileProgress(42);
        idle();
        assertEquals(42, editor.processBar.getProgress());
        assertEquals("42%", editor.processView.getText().toString());

        MyApplication.rtc_cb.OnFileStatus(1, clips.get(1));
        idle();
        assertEquals(1, editor.extMVFBntList.size());
        assertEquals("转码完成!", ShadowToast.getTextOfLatestToast());

        MyApplication.rtc_cb.OnFileStatus(4, "/sdcard/out.mp4");
        idle();
        assertEquals("合成完成!", ShadowToast.getTextOfLatestToast());

        activity.openVideoView(1);
        MyApplication.rtc_cb.OnFileStatus(8, "");
        idle();
        assertEquals(View.GONE, activity.videoView.getVisibility());
    }

    /**
     * After "6", the keys send in order: "1" what 1, "mr" value 1 what 10, and each "ml" value 2
     * what 10. The volume slider sends its value with what 0, and releasing the progress bar sends
     * its value with what 11. mQuick ends at -1.
     */
    @Test
    public void speedPauseHideAndSlidersReachTheEngine() throws Exception {
        startWithClips(2);
        tap("6");
        calls();
        tap("1");
        tap("mr");
        tap("ml");
        tap("ml");
        editor.voiceSlider.setProgress(30);
        editor.processBar.setProgress(70);
        shadowOf(editor.processBar).getOnSeekBarChangeListener().onStopTrackingTouch(editor.processBar);
        assertEquals(Arrays.asList(shortMV("", -1, -1, 1), shortMV("", -1, 1, 10), shortMV("", -1, 2, 10), shortMV("", -1, 2, 10),
                shortMV("", -1, 30, 0), shortMV("", -1, 70, 11)), engine());
        assertEquals(-1, editor.mQuick);

        tap("hid");
        assertEquals(View.GONE, button("6").getVisibility());
    }

    /**
     * Thirty clips fill two pages, the second holding four buttons. "0" moves to page 1, and a
     * second "0" wraps back to page 0.
     */
    @Test
    public void pagingWrapsAroundToTheFirstPage() throws Exception {
        startWithClips(30);
        tap("0");
        assertEquals(1, editor.mEditPageIdx);
        assertEquals(4, editor.mvFBntList.size());
        tap("0");
        assertEquals(0, editor.mEditPageIdx);
    }

    /**
     * A clip deleted through its page button is left out of the combine list, and the other two
     * keep their order.
     */
    @Test
    public void deletedClipsAreLeftOutOfThePlayList() throws Exception {
        startWithClips(3);
        tap(page(1));
        tap("7");
        assertEquals(Arrays.asList(clips.get(0), clips.get(2)), editor.getFilesForCombine());
    }

    /**
     * Adds an extra clip through a status-1 report and places its button 100 px left of and 20 px
     * below the first page button. getResult(-1) then links it by position.
     */
    private FloatingActionButton extraLinkedBeforeTheFirstClip() {
        MyApplication.rtc_cb.OnFileStatus(1, "/sdcard/extra.mp4");
        idle();
        FloatingActionButton extra = editor.extMVFBntList.get(0);
        extra.setX(page(0).getX() - 100);
        extra.setY(page(0).getY() + 20);
        editor.getResult(-1);
        return extra;
    }

    /**
     * The extra clip is linked to page 0 as the predecessor of clip 0, so it comes first in the
     * combine list.
     */
    @Test
    public void anExtraClipDraggedLeftOfAPageButtonIsLinkedBeforeIt() throws Exception {
        startWithClips(2);
        extraLinkedBeforeTheFirstClip();
        ExtMvData linked = editor.mExtmvVector.get(0);
        assertEquals(0, linked.pageIdx);
        assertEquals(0, linked.nextIdx);
        assertEquals(0, editor.mBasemvVector.get(0).preIdx);
        assertEquals(Arrays.asList("/sdcard/extra.mp4", clips.get(0), clips.get(1)), editor.getFilesForCombine());
    }

    /**
     * After the first clip is deleted and "0" redraws the page, the linked extra button sits 125
     * px right of the first page button, at the same height.
     */
    @Test
    public void anExtraClipLinkedBeforeADeletedFirstClipMovesToTheFirstButtonOnPaging() throws Exception {
        startWithClips(2);
        FloatingActionButton extra = extraLinkedBeforeTheFirstClip();
        tap(page(0));
        tap("7");
        tap("0");
        assertEquals(page(0).getX() + 125, extra.getX(), 0f);
        assertEquals(page(0).getY(), extra.getY(), 0f);
    }

    /**
     * Extra-clip buttons keep selecting their own clip after the editor is left and re-entered. A
     * status report that arrives while outside the editor is still toasted.
     */
    @Test
    public void extraClipButtonsEachSelectTheirClipAcrossLeavingTheEditor() throws Exception {
        startWithClips(1);
        MyApplication.rtc_cb.OnFileStatus(1, "/sdcard/a.mp4");
        MyApplication.rtc_cb.OnFileStatus(1, "/sdcard/b.mp4");
        idle();
        tap(editor.extMVFBntList.get(1));
        assertTrue(editor.mExtmvVector.get(1).selected);

        tap("2");
        MyApplication.rtc_cb.OnFileStatus(1, "/sdcard/c.mp4");
        idle();
        assertEquals("转码完成!", ShadowToast.getTextOfLatestToast());
        tap("2");
        MyApplication.rtc_cb.OnFileStatus(1, "/sdcard/d.mp4");
        idle();
        tap(editor.extMVFBntList.get(editor.extMVFBntList.size() - 1));
        assertEquals("/sdcard/d.mp4", editor.mExtmvVector.lastElement().filepath);
        assertTrue(editor.mExtmvVector.lastElement().selected);
    }

    /**
     * Entering, leaving and re-entering with no clips must still let "hid" hide the function keys.
     */
    @Test
    public void hideWorksInAnEditorReenteredOnAnEmptyFolder() throws Exception {
        startWithClips(0);
        tap("2");
        tap("2");
        tap("hid");
        assertEquals(View.GONE, button("6").getVisibility());
    }
}
