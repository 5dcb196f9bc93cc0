/*
 * Builds a full-screen stack of the remote render view, a hidden VideoView and a container holding
 * the key-button fragment, then answers that fragment's callbacks. Menu callbacks open AlertDialog
 * forms whose OK action writes values into the application object; the login and parameter forms
 * then call createRtc again. Key callbacks toggle recording, camera preview, microphone, snapshot,
 * orientation and hang-up, and keep their on/off state in the shared MediaFiles object. The
 * capture object is created lazily by whichever handler needs it first, and onCreate must finish
 * attaching the fragment before anything reads callFragment.
 */
package org.zenvenix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.rtc.RendererCommon;

/**
 * Launcher activity: the remote picture (SDLRender), a hidden VideoView for local playback and
 * the CallFragment with the key buttons, full screen. It carries out the fragment's events.
 */
public class CallActivity extends Activity implements CallFragment.OnCallEvents {
    /**
     * Width and height pairs indexed by the resolution setting 0 to 4. onSetParams rejects an
     * index outside this table, and onCaptureFormatChange maps a capture size back to its index,
     * so 1920x1080 becomes 3.
     */
    private static final int[][] RESOLUTIONS = {{320, 240}, {640, 480}, {1280, 720}, {1920, 1080}, {3840, 2160}};
    public MyApplication myapp = null;
    public CallFragment callFragment = null;
    /**
     * Shows the remote picture; onVideoScalingSwitch replaces its layout params to fit or fill the
     * screen.
     */
    public SDLRender sdlRender = null;
    /**
     * Hidden until openVideoView(1); onCreateCapture also registers it with the capture object.
     */
    public VideoView videoView = null;
    /**
     * Null means the camera preview is off; onCameraSwitch uses this as its only on/off flag.
     */
    public SurfaceView cameraView = null;
    private FrameLayout rootLayout = null;
    /**
     * The last toast shown, kept so that a new message cancels it instead of queuing behind it.
     */
    private Toast mToast = null;

    /**
     * Children are added in drawing order: the render view at the bottom, then the VideoView, then
     * the controls container on top, so the key buttons stay above both pictures.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myapp = (MyApplication) getApplication();
        rootLayout = new FrameLayout(this);
        sdlRender = new SDLRender(this);
        sdlRender.setActivity(this);
        rootLayout.addView(sdlRender, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView = new VideoView(this);
        videoView.setVisibility(View.GONE);
        rootLayout.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        FrameLayout controls = new FrameLayout(this);
        // A view built in code has no id, and the fragment transaction needs a container id, so
        // one is generated here.
        controls.setId(View.generateViewId());
        rootLayout.addView(controls);
        setContentView(rootLayout);
        callFragment = new CallFragment();
        // commitNow attaches the fragment synchronously, so callFragment has run its creation
        // callbacks before createRtc runs and before any callback reaches this activity.
        getFragmentManager().beginTransaction().add(controls.getId(), callFragment).commitNow();
        myapp.createRtc();
    }

    /**
     * Cancelling the previous toast first makes rapid messages replace each other rather than
     * stack up.
     */
    private void logAndToast(String msg) {
        if (mToast != null) mToast.cancel();
        mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * Wraps one Material text field in a TextInputLayout, adds it to the form and returns the
     * inner EditText so the dialog's OK action can read it later.
     */
    private EditText addField(LinearLayout lay, String hint, String value) {
        TextInputLayout field = new TextInputLayout(this);
        EditText edit = new TextInputEditText(field.getContext());
        edit.setHint(hint);
        edit.setText(value);
        field.addView(edit);
        lay.addView(field);
        return edit;
    }

    /**
     * Parses the trimmed text. Empty text, text such as "abc" and numbers beyond int range all
     * throw NumberFormatException and give def, so a bad entry keeps the caller's current value.
     */
    private static int toInt(EditText edit, int def) {
        try {
            return Integer.parseInt(edit.getText().toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Wraps the form in a ScrollView so long forms stay reachable. onOk runs only on the positive
     * button; the negative button just dismisses.
     */
    private void showDialog(String title, View view, Runnable onOk) {
        ScrollView scroll = new ScrollView(this);
        scroll.addView(view);
        new AlertDialog.Builder(this).setTitle(title).setView(scroll)
                .setPositiveButton("确定", (di, i) -> onOk.run()).setNegativeButton("取消", null).show();
    }

    private LinearLayout newForm() {
        LinearLayout lay = new LinearLayout(this);
        lay.setOrientation(LinearLayout.VERTICAL);
        return lay;
    }

    /**
     * Prefills the form with the stored login. On OK a blank trimmed name only shows a toast and
     * stores nothing. Otherwise the trimmed name and the untrimmed password are stored before
     * createRtc runs, so the new client sees them.
     */
    @Override
    public void onLogin() {
        LinearLayout lay = newForm();
        EditText user = addField(lay, "用户名", myapp.getLoginId());
        EditText passwd = addField(lay, "密码", myapp.getPassWord());
        // Masks the typed characters.
        passwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        showDialog("登录", lay, () -> {
            String name = user.getText().toString().trim();
            if (name.isEmpty()) {
                logAndToast("用户名不能为空");
                return;
            }
            myapp.setLogin(name, passwd.getText().toString());
            myapp.createRtc();
        });
    }

    /**
     * An entry that does not parse keeps the current age or sex, through toInt's fallback.
     */
    @Override
    public void onProfile() {
        LinearLayout lay = newForm();
        EditText age = addField(lay, "年龄", Integer.toString(myapp.getAge()));
        EditText sex = addField(lay, "性别(0:男 1:女)", Integer.toString(myapp.getSex()));
        showDialog("个人资料", lay, () -> {
            myapp.setAge(toInt(age, myapp.getAge()));
            myapp.setSex(toInt(sex, myapp.getSex()));
        });
    }

    /**
     * Collects the server address, server number, resolution index, work mode and
     * internal-recording flag. The compose button starts the folder picker through the fragment,
     * so that result goes to the fragment's onActivityResult with REQUEST_CODE_COMPOSE, not to the
     * one in this activity.
     */
    @Override
    public void onSetParams() {
        LinearLayout lay = newForm();
        EditText ip = addField(lay, "服务器地址", myapp.getServerIp());
        EditText id = addField(lay, "服务器编号", Integer.toString(myapp.getServerId()));
        EditText reso = addField(lay, "分辨率(0-4)", Integer.toString(myapp.getResolution()));
        EditText work = addField(lay, "工作模式", Integer.toString(myapp.getWorkMode()));
        CheckBox record = new CheckBox(this);
        record.setText("内部录制");
        // Any stored value above zero shows as checked, and the box is saved back as 1 or 0.
        record.setChecked(myapp.getInterRecord() > 0);
        lay.addView(record);
        Button compose = new Button(this);
        compose.setText("合成目录");
        compose.setOnClickListener(v -> callFragment.startActivityForResult(
                new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), CallFragment.REQUEST_CODE_COMPOSE));
        lay.addView(compose);
        showDialog("参数设置", lay, () -> {
            // The resolution is checked before anything is stored. An index such as 7, or text
            // that toInt turns into -1, aborts the whole save with a toast.
            int resolution = toInt(reso, -1);
            if (resolution < 0 || resolution >= RESOLUTIONS.length) {
                logAndToast("分辨率须为0-4");
                return;
            }
            // The address goes straight into the preferences with a synchronous commit; the other
            // fields go through setters.
            myapp.g_sp.edit().putString("server_ip_text", ip.getText().toString().trim()).commit();
            // The server number is saved through setPort. AppStartTest shows setPort(3) reaching
            // the engine as 10073.
            myapp.setPort(toInt(id, myapp.getServerId()));
            myapp.setResolution(resolution);
            myapp.setWorkMode(toInt(work, myapp.getWorkMode()));
            myapp.setInterRecord(record.isChecked() ? 1 : 0);
            // Rebuilds the key layout at the current screen size before the engine is recreated
            // with the new settings.
            callFragment.reInit(callFragment.screenWidth, callFragment.screenHeight);
            myapp.createRtc();
        });
    }

    @Override
    public void onHelp() {
        new AlertDialog.Builder(this).setTitle("帮助").setMessage("悬浮按键按下和松开时把键值发送到远端；hid 键拖动移位，点击轮换显示键组。\n"
                + "工作模式3下：2 进入或退出短视频编辑，1 录制，4 摄像头，mm 麦克风，ang 截图，Fn 横竖屏，3 退出。\n"
                + "右上角菜单：登录、个人资料、参数设置、会话列表、聊天、键位布局、退出。").show();
    }

    /**
     * Parses GetSessionList as a JSON array of strings. If parsing fails, the error is logged and
     * the dialog opens with the entries read so far, or none. Picking a row parses it as an int,
     * sets it as the share id and then starts streaming, in that order.
     */
    @Override
    public void onShowList() {
        List<String> sessions = new ArrayList<>();
        try {
            JSONArray list = new JSONArray(MyApplication.rtc.GetSessionList());
            for (int i = 0; i < list.length(); i++) sessions.add(list.getString(i));
        } catch (JSONException e) {
            MyApplication.test_log("onShowList: e=" + e);
        }
        new AlertDialog.Builder(this).setTitle("会话列表")
                .setItems(sessions.toArray(new String[0]), (di, i) -> {
                    MyApplication.rtc.SetShareId(Integer.parseInt(sessions.get(i)));
                    MyApplication.rtc.StartStreaming();
                }).show();
    }

    /**
     * Empty text sends nothing. Otherwise the text goes out as the JSON object {"Chat": text}
     * through SendMessage.
     */
    @Override
    public void onChat() {
        EditText text = new EditText(this);
        showDialog("聊天", text, () -> {
            String msg = text.getText().toString();
            if (msg.isEmpty()) return;
            try {
                MyApplication.rtc.SendMessage(new JSONObject().put("Chat", msg).toString());
            } catch (JSONException e) {
                MyApplication.test_log("onChat: e=" + e);
            }
        });
    }

    /**
     * Lists the layout names for the current game mode. The tapped row's index becomes the new
     * game mode, and the keys are rebuilt at the current screen size.
     */
    @Override
    public void onMKeySetting() {
        List<String> names = myapp.getIOList(myapp.getGameMode());
        MyAdapter adapter = new MyAdapter(this, android.R.layout.simple_list_item_1, names, 20, callFragment.screenWidth / 2);
        new AlertDialog.Builder(this).setTitle("键位布局").setAdapter(adapter, (di, i) -> {
            myapp.setGameMode(i);
            callFragment.reInit(callFragment.screenWidth, callFragment.screenHeight);
        }).show();
    }

    /**
     * The fragment prepares its text field, then the field takes focus before showSoftInput,
     * because the input method opens the keyboard for the focused view.
     */
    @Override
    public void onMKeyMode() {
        callFragment.InitEdit();
        callFragment.mEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(callFragment.mEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Reads the current display size and rebuilds the keys only when it differs from the size the
     * fragment last used, so a call with no change does nothing.
     */
    @Override
    public void resetResolution() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (dm.widthPixels != callFragment.screenWidth || dm.heightPixels != callFragment.screenHeight)
            callFragment.reInit(dm.widthPixels, dm.heightPixels);
    }

    /**
     * Key "2" toggles the edit state between 0 and 1 and refreshes the short-video buttons every
     * time. While the state is non-zero, every other key returns at once, so the keys below act
     * only outside the editor. Unknown keys fall through the switch with no effect.
     */
    @Override
    public void onShortMV(String key) {
        MediaFiles mediaFiles = myapp.mediaFiles;
        if (key.equals("2")) {
            callFragment.mEditRecordStatus = callFragment.mEditRecordStatus == 0 ? 1 : 0;
            mediaFiles.showMVFunBnt();
            return;
        }
        if (callFragment.mEditRecordStatus != 0) return;
        switch (key) {
            case "hid":
                mediaFiles.hideFunBnt();
                break;
            case "ang":
                // The capture object is created on first use, before the snapshot is taken.
                if (mediaFiles.mSnap == null) onCreateCapture(0);
                mediaFiles.mSnap.onCapture();
                break;
            case "1":
                onRecord();
                break;
            case "4":
                onCameraSwitch();
                break;
            case "mm":
                onToggleMic();
                break;
            // The key name carries a trailing space, matching "Fn " in the key lists.
            case "Fn ":
                // Flips the stored orientation between 0 and 1, mirrors it into mLandscape,
                // requests the matching orientation, then re-reads the display size so the keys
                // are rebuilt if it changed.
                int landscape = myapp.getLandscap() == 0 ? 1 : 0;
                myapp.setLandscap(landscape);
                myapp.mLandscape = landscape;
                setRequestedOrientation(landscape == 1 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                resetResolution();
                break;
            case "3":
                onCallHangUp();
                break;
        }
    }

    /**
     * Creates the capture object if needed, then toggles. Status 0 starts the timer and becomes 1;
     * any other status stops it and becomes 0. The "1" button is recolored with the new status,
     * which is also returned.
     */
    @Override
    public int onRecord() {
        MediaFiles mediaFiles = myapp.mediaFiles;
        if (mediaFiles.mSnap == null) onCreateCapture(0);
        if (mediaFiles.mRecordStatus == 0) {
            mediaFiles.mSnap.startTimer();
            mediaFiles.mRecordStatus = 1;
        } else {
            mediaFiles.mSnap.stopTimer();
            mediaFiles.mRecordStatus = 0;
        }
        callFragment.RenewFloatBnt("1", mediaFiles.mRecordStatus);
        return mediaFiles.mRecordStatus;
    }

    /**
     * On: a new SurfaceView gets a CameraPreview on its holder and is inserted at index 1. That
     * puts it above the render view and below the VideoView and controls, in the bottom-end corner
     * at a quarter of the screen size. Off: the view is removed and the field cleared, so the next
     * call builds a fresh one.
     */
    @Override
    public void onCameraSwitch() {
        if (cameraView == null) {
            cameraView = new SurfaceView(this);
            new CameraPreview(cameraView.getHolder());
            rootLayout.addView(cameraView, 1, new FrameLayout.LayoutParams(callFragment.screenWidth / 4, callFragment.screenHeight / 4, Gravity.BOTTOM | Gravity.END));
        } else {
            rootLayout.removeView(cameraView);
            cameraView = null;
        }
    }

    /**
     * Flips mMic between 0 and 1. Turning it on builds and starts a new AudioRecorder; turning it
     * off stops and drops the current one if there is one. Returns whether the mic is now on.
     */
    @Override
    public boolean onToggleMic() {
        MediaFiles mediaFiles = myapp.mediaFiles;
        mediaFiles.mMic = mediaFiles.mMic > 0 ? 0 : 1;
        if (mediaFiles.mMic > 0) {
            mediaFiles.mAudioRecorder = new AudioRecorder(this);
            mediaFiles.mAudioRecorder.startRecord();
        } else if (mediaFiles.mAudioRecorder != null) {
            mediaFiles.mAudioRecorder.stopRecording();
            mediaFiles.mAudioRecorder = null;
        }
        return mediaFiles.mMic > 0;
    }

    /**
     * Each call replaces mSnap with a new capture object, registers the VideoView with it and
     * starts capturing. onShortMV and onRecord call it only while mSnap is null.
     */
    @Override
    public void onCreateCapture(int idx) {
        MediaFiles mediaFiles = myapp.mediaFiles;
        mediaFiles.mSnap = new MyAppSnap(this, this);
        mediaFiles.mSnap.addView(videoView);
        mediaFiles.mSnap.startCapture();
    }

    /**
     * 1 shows the view, 2 hides it, and any other id leaves it as is. The view is returned in
     * every case.
     */
    @Override
    public VideoView openVideoView(int id) {
        if (id == 1) videoView.setVisibility(View.VISIBLE);
        else if (id == 2) videoView.setVisibility(View.GONE);
        return videoView;
    }

    @Override
    public void onChangeSurface(int n) {
        callFragment.HideBakground(n);
    }

    /**
     * For fit, one side shrinks so the view keeps the remote aspect ratio inside the screen; any
     * other type fills the screen. Example: a 1280x720 screen and a 640x480 remote give 1.78 >
     * 1.33, so w = 640*720/480 = 960 and h stays 720. Integer division truncates.
     */
    @Override
    public void onVideoScalingSwitch(RendererCommon.ScalingType scalingType) {
        int w = callFragment.screenWidth, h = callFragment.screenHeight;
        int rw = MyApplication.rtc_cb.mWidth, rh = MyApplication.rtc_cb.mHeight;
        if (scalingType == RendererCommon.ScalingType.SCALE_ASPECT_FIT) {
            if ((float) w / h > (float) rw / rh) w = rw * h / rh;
            else h = rh * w / rw;
        }
        sdlRender.setLayoutParams(new FrameLayout.LayoutParams(w, h, Gravity.CENTER));
    }

    /**
     * Only an exact width and height match updates both the stored setting and the engine. Other
     * sizes, such as 1000x1000, change nothing.
     */
    @Override
    public void onCaptureFormatChange(int width, int height, int framerate) {
        for (int i = 0; i < RESOLUTIONS.length; i++) {
            if (RESOLUTIONS[i][0] == width && RESOLUTIONS[i][1] == height) {
                myapp.setResolution(i);
                MyApplication.rtc.setResolution(i);
            }
        }
    }

    /**
     * Turns off the mic and recording only when they are on, reusing the toggles so the recorder,
     * timer and button colors change together.
     */
    @Override
    public void onDisconnect() {
        MediaFiles mediaFiles = myapp.mediaFiles;
        if (mediaFiles.mMic > 0) onToggleMic();
        if (mediaFiles.mRecordStatus > 0) onRecord();
    }

    /**
     * Releases the mic and recording before the activity finishes.
     */
    @Override
    public void onCallHangUp() {
        onDisconnect();
        finish();
    }

    /**
     * Handles only a successful open-file pick that carries data; other request codes,
     * cancellations and empty results return early. Play mode 0 queues the path in the media
     * player. Any other mode makes it the current file and plays it through sdlPlay(1).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CallFragment.REQUEST_CODE_OPEN_FILE || resultCode != RESULT_OK || data == null) return;
        MediaFiles mediaFiles = myapp.mediaFiles;
        String path = callFragment.pickedPath(data.getData());
        if (mediaFiles.mPlayMode == 0) {
            mediaFiles.myMediaPlayer.addFiles(Collections.singletonList(path));
        } else {
            mediaFiles.mCurrentFilename = path;
            mediaFiles.sdlPlay(1);
        }
    }
}
