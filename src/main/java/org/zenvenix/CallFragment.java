/*
 * Builds the call screen's control overlay. It has a popup menu of call actions and a layer of
 * floating key buttons, and it turns taps, drags and hardware keys into JSON motion or key
 * messages sent through myapp.rtc. Button layouts come from the keyboard JSON file at
 * myapp.mKBfilePath, or else from a string set in shared preferences. Each stored position packs x
 * in the low 16 bits and y above, and is scaled from the saved layout size to the current screen.
 * Parallel lists indexed together describe the buttons, and callEvents, set in onAttach, must be
 * the host activity before buttons or the edit box are made, because they are built with it as
 * their context. File paths picked through activity results are handed to mediaFiles.
 */
package org.zenvenix;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.rtc.IOEventJson;
import org.rtc.RendererCommon;
import org.zenvenix.view.FloatingButton;

public class CallFragment extends Fragment {
    /**
     * Callbacks the host activity must implement. onAttach casts the activity to this type, and
     * several methods cast callEvents back to Activity to get a context for views and toasts.
     */
    public interface OnCallEvents {
        void onCameraSwitch();
        void onVideoScalingSwitch(RendererCommon.ScalingType scalingType);
        void onCaptureFormatChange(int width, int height, int framerate);
        boolean onToggleMic();
        int onRecord();
        void onCreateCapture(int idx);
        void onChat();
        void onLogin();
        void onProfile();
        void onSetParams();
        void onHelp();
        void onShowList();
        void onDisconnect();
        VideoView openVideoView(int id);
        void onChangeSurface(int n);
        void resetResolution();
        void onShortMV(String filename);
        void onMKeySetting();
        void onMKeyMode();

        public void onCallHangUp();
    }

    public OnCallEvents callEvents;
    /**
     * Request codes for picked files. onActivityResult acts only on the music, MV and compose
     * codes, so a result for REQUEST_CODE_OPEN_FILE passes through it untouched.
     */
    static final int REQUEST_CODE_OPEN_FILE = 3;
    private static final int REQUEST_CODE_OPEN_MUSIC = 5;
    private static final int REQUEST_CODE_OPEN_MV = 6;
    static final int REQUEST_CODE_COMPOSE = 8;
    private ImageButton cameraSwitchButton = null;
    private ImageButton videoScalingButton;
    private ImageButton toggleMuteButton;
    private TextView captureFormatText;
    private SeekBar captureFormatSlider;
    private boolean videoCallEnabled = true;
    private RendererCommon.ScalingType scalingType;
    private Toast mToast;
    public MyApplication myapp = null;
    Context mContext = null;
    public MediaFiles mediaFiles = null;
    public EditText mEditText = null;
    public FrameLayout mFragLayout2 = null;
    public FloatingActionButton mFBnt = null;
    public TextDrawable mTextDrawable = null;
    /**
     * Parallel lists: index i of mFBntList, mKeyList, mPosVector, mSizeVector, mOddEventVector and
     * mOEStatusVector all describe the same button, so they must grow and be cleared together.
     * CreateFloatBnt creates all six when mFBntList is null.
     */
    public List<FloatingActionButton> mFBntList = null;
    public List<String> mKeyList = null;
    /**
     * Packed positions, x in the low 16 bits and y shifted left by 16. Loaded entries keep their
     * layout-space value, while a finished touch stores the button's screen position.
     */
    public Vector<Integer> mPosVector = null;
    public Vector<Integer> mSizeVector = null;
    public Vector<Boolean> mColorVector = null;
    public Vector<Boolean> mOddEventVector = null;
    /**
     * For odd-event (toggle) keys, whether the key is currently latched down; each ACTION_DOWN on
     * such a button flips it.
     */
    public Vector<Boolean> mOEStatusVector = null;
    /**
     * Parsed once and then kept, so later loads, including those after reInit, reuse this object
     * rather than re-parsing the file text.
     */
    public JSONObject mRoot = null;
    public String mKey = null;
    /**
     * Packed layout size from the saved keyboard: width in the low 16 bits, height in the high
     * bits. Positions are scaled from this size to the screen.
     */
    public Integer mWH = null;
    public Integer mPos = null;

    private final float CLICK_DRAG_TOLERANCE = 10;
    /**
     * Raw touch point and view-minus-touch offset, captured at ACTION_DOWN, so a drag keeps the
     * point where the button was grabbed under the finger.
     */
    private float downRawX, downRawY;
    private float dX, dY;
    /**
     * Row 0 holds the last raw point of a move, which tells whether the next move event really
     * moved.
     */
    private float lastTouchMVXY[][] = new float[2][2];
    private int mId = 0;
    public int screenWidth;
    public int screenHeight;
    private int mActivePointerId = -1;
    private int mSecondaryPointerId = -1;
    private int mMovePointerId = -1;
    /**
     * Zero selects the record-mode icons in CreateFloatBnt under work mode 3 and starts several of
     * those buttons hidden.
     */
    public int mEditRecordStatus = 0;
    private TextView contactView;
    /**
     * Set to 3 or 0 from the landscape and camera-mode settings whenever the buttons are built.
     */
    public int mCamStatus = 3;
    public int mCamDevId = 1;
    public int mCamLandscape = 0;
    public int mRotation = 0;

    final int mFontColor = Color.BLACK;
    /**
     * Unshifted and shifted characters share an index, so '1' at index 1 pairs with '!', and '['
     * at index 13 pairs with '{'. Both strings are 21 characters long.
     */
    public String specialKeys0 = "`1234567890-=[]\\;',./";
    public String specialKeys1 = "~!@#$%^&*()_+{}|:\"<>?";
    /**
     * When called before onCreateView, this context is used in place of the activity's application
     * context.
     */
    public void setContext(Context ctx) {
        mContext = ctx;
    }

    /**
     * Inflates the layout, wires the exit button to the popup menu, records the display size,
     * creates mediaFiles and, when preferences exist, builds the floating buttons. mFragLayout2 is
     * looked up only while it is null, so after the first inflation the field keeps pointing at
     * the container found then.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View controlView = inflater.inflate(R.layout.fragment_call, container, false);
        if( mContext == null ) mContext = getActivity().getApplicationContext();
        // With no context at all, the bare layout is returned and myapp, mediaFiles and the
        // buttons stay unset.
        if( mContext == null ) return controlView;
        myapp = (MyApplication) mContext.getApplicationContext();
        MyApplication.test_log("CallFragment: onCreateView");

        // Create UI controls.

        contactView = (TextView) controlView.findViewById(R.id.contact_name_call);
        FloatingButton exitButton = (FloatingButton) controlView.findViewById(R.id.exitButton);
        exitButton.setOnClickListener(this::showMenu);
        if( mFragLayout2 == null ) {
            mFragLayout2 = controlView.findViewById(R.id.buttons_call_container);
            Drawable d = getResources().getDrawable(R.drawable.bg_1);
            // Alpha 128 of 255 draws the background at about half opacity.
            d.setAlpha(128);
            mFragLayout2.setBackground(d);
        }
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        mediaFiles = new MediaFiles(mContext, this);
        // callEvents is already set here because onAttach runs before onCreateView in the fragment
        // lifecycle.
        mediaFiles.setActivity( (Activity) callEvents);
        myapp.mediaFiles = mediaFiles;
        if( myapp.g_sp != null ) {
            // jsonKBfileInit is called with the screen size before InitFloatBnt, which reads the
            // keyboard file named by myapp.mKBfilePath.
            myapp.jsonKBfileInit(screenWidth, screenHeight);
            InitFloatBnt();
            // The non-short-circuit | evaluates both settings. A nonzero landscape value or camera
            // mode 0 gives mCamStatus 3; landscape 0 with camera mode 1 gives 0.
            boolean chk = ((myapp.getLandscap()!=0) | (myapp.getCamMode()==0));
            mCamStatus = chk?3:0;
            MyApplication.test_log("onCreateView: w=" + Integer.toString(screenWidth));
            MyApplication.test_log("onCreateView: h=" + Integer.toString(screenHeight));
        }
        MyApplication.test_log("CallFragment: onCreateView: ok");
        return controlView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_OPEN_MUSIC && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            String path = pickedPath(uri);
            mediaFiles.setMusicFileName(path);
            callEvents.onChangeSurface(255);
            logAndToast(path);
        }
        else if (requestCode == REQUEST_CODE_OPEN_MV && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            String path = pickedPath(uri);
            mediaFiles.addExtMVFileName(path);
            callEvents.onChangeSurface(255);
            logAndToast(path);
        }
        else if (requestCode == REQUEST_CODE_COMPOSE && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            String path = pickedPath(uri);
            mediaFiles.addComposeFilename(path);
            callEvents.onChangeSurface(255);
            logAndToast(path);
        }
    }

    /**
     * The file path of a picked URI. For a document path it is the part after the first ':', put
     * behind "/sdcard/": "/document/primary:Music/a.mp3" becomes "/sdcard/Music/a.mp3". A path
     * with no ':' is a media URI, whose file the resolver gives, or else a file URI's own path.
     */
    String pickedPath(Uri uri) {
        String[] parts = uri.getPath().split(":");
        if( parts.length > 1 ) return "/sdcard/" + parts[1];
        // try-with-resources closes the cursor on every path, including the early return, and a
        // null cursor from query is allowed because a null resource is simply not closed.
        try (Cursor cursor = mContext.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            if( cursor != null && cursor.moveToFirst() ) return cursor.getString(0);
        }
        return uri.getPath();
    }

    /**
     * A null mFBntList (no buttons were made) counts as empty. mOEStatusVector is left as it is.
     */
    public void RemoveFloatBntAll() {
        int i, len = mFBntList == null ? 0 : mFBntList.size();
        for( i = 0; i < len; i++) {
            FloatingActionButton fb = mFBntList.get(i);
            // Buttons are only detached from the container. The lists are then dropped, so the
            // next CreateFloatBnt starts a fresh set.
            if( fb != null && mFragLayout2 != null) mFragLayout2.removeView(fb);
        }
        mFBntList = null;
        mKeyList = null;
        mColorVector = null;
        mPosVector = null;
        mSizeVector = null;
        mOddEventVector = null;
        mKey = null;
    }
    /**
     * Rebuilds the overlay for a new screen size. The edit box and every button are removed, every
     * list is cleared (including mOEStatusVector, which RemoveFloatBntAll keeps), and the buttons
     * are loaded again the same way onCreateView does. mRoot is not cleared, so the JSON parsed
     * earlier is reused.
     */
    public void reInit(int w, int h) {
        screenWidth = w;
        screenHeight = h;
        // A non-null mEditText was added to mFragLayout2 by InitEdit, so the container is expected
        // to exist here.
        if( mEditText != null ) mFragLayout2.removeView(mEditText);
        RemoveFloatBntAll();
        mEditText = null;
        mFBnt = null;
        mFBntList = null;
        mKeyList = null;
        mPosVector = null;
        mSizeVector = null;
        mOddEventVector = null;
        mOEStatusVector = null;

        if( myapp.g_sp != null ) {
            myapp.jsonKBfileInit(screenWidth, screenHeight);
            InitFloatBnt();
            boolean chk = ((myapp.getLandscap()!=0) | (myapp.getCamMode()==0));
            mCamStatus = chk?3:0;
        }
    }
    /**
     * Cancels the previous toast so quick messages replace each other instead of queuing. Nothing
     * is shown without callEvents, since the activity is needed as the toast's context.
     */
    private void logAndToast(String msg) {
        if (callEvents != null) {
            Activity activity = (Activity) callEvents;
            if(mToast != null)
                mToast.cancel();
            mToast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
            mToast.show();
        }
    }
    /**
     * Creates the text box only once and adds it to mFragLayout2; later calls just re-add it if it
     * has been removed, as reInit does. Hardware keys and typed characters become key messages
     * sent through myapp.rtc, each looking up the odd-event state of a button with the same key.
     */
    public void InitEdit() {
        if( mEditText == null ) {
            Activity activity = (Activity) callEvents;
            mEditText = new EditText(activity);
            mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // True means the action was consumed. Done or Enter hide the soft keyboard and
                    // return false so the default handling still runs.
                    boolean stat = true;
                    // A null event means the action came from the input method rather than a key,
                    // so only its id is shown.
                    if( event == null ) logAndToast("actionId="+actionId);
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);//强制隐藏键盘
                        stat = false;
                    } else if ((event != null) &&  (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);//强制隐藏键盘
                        stat = false;
                    }
                    return stat;
                }
            });
            mEditText.setOnKeyListener(new View.OnKeyListener(){
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    String value = "";
                    // Maps special hardware keys to the short key names buttons use, such as
                    // KEYCODE_DEL to "bak" and DPAD_UP to "^". Any other key leaves value empty
                    // and is left to the text watcher.
                    switch(keyCode)
                    {
                        case KeyEvent.KEYCODE_ALT_LEFT:
                            value = "alt";
                            break;
                        case KeyEvent.KEYCODE_ESCAPE:
                            value = "esc";
                            break;
                        case KeyEvent.KEYCODE_CTRL_LEFT:
                            value = "ctr";
                            break;
                        case KeyEvent.KEYCODE_TAB:
                            value = "tab";
                            break;
                        case KeyEvent.KEYCODE_ENTER:
                            value = "ent";
                            break;
                        case KeyEvent.KEYCODE_DEL:
                            value = "bak";
                            break;
                        case KeyEvent.KEYCODE_META_LEFT:
                            value = "com";
                            break;

                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            value = "dpa";
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            value = "v";
                            break;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            value = "<";
                            break;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            value = ">";
                            break;
                        case KeyEvent.KEYCODE_DPAD_UP:
                            value = "^";
                            break;
                    }
                    if (value.equals("")) {
                        // do nothing
                    } else {
                        IOEventJson ev = new IOEventJson();
                        // Key down gives action 0; every other action, such as up, gives 1.
                        int action = event.getAction()==KeyEvent.ACTION_DOWN?0:1;
                        int idx = mKeyList.indexOf(value);
                        boolean oddStatus = false;
                        // mKeyList and mOddEventVector must already exist here. Only a matching
                        // odd-event button contributes its latched state; otherwise oddStatus
                        // stays false.
                        if( idx >= 0 && mOddEventVector.get(idx) ) oddStatus = mOEStatusVector.get(idx);
                        String msg = ev.jsonMotionEvent(null, value, 0, 0, 0, 0, oddStatus, action, 0);
                        myapp.rtc.SendMessage(msg);
                    }
                    // Returning false lets the EditText process the key as well.
                    return false;
                }
            });
            mEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (mEditText != null) {
                        String value = mEditText.getText().toString();
                        if(value.equals("")) {
                            // do nothing
                        } else {
                            IOEventJson ev = new IOEventJson();
                            int idx = mKeyList.indexOf(value);
                            boolean oddStatus = false;
                            if( idx >= 0 && mOddEventVector.get(idx) ) oddStatus = mOEStatusVector.get(idx);
                            String msg = ev.jsonMotionEvent(null, value, 0, 0, 0, 0, oddStatus, 0, 0);
                            myapp.rtc.SendMessage(msg);
                            msg = ev.jsonMotionEvent(null, value, 0, 0, 0, 0, oddStatus, 1, 0);
                            myapp.rtc.SendMessage(msg);
                            if (mEditText != null) mEditText.setText("");
                        }
                    }
                }
                @Override
                public void afterTextChanged(Editable s) {
                    if (mEditText != null) {
                        String value = mEditText.getText().toString();
                        if(value.equals("")) {
                            // do nothing
                        } else {
                            if (mEditText != null) mEditText.setText("");
                        }
                    }
                }
            });
            mFragLayout2.addView(mEditText);
        } else {
            if( mFragLayout2.indexOfChild(mEditText) < 0 )
                mFragLayout2.addView(mEditText);
        }
    }
    /**
     * Reads the keyboard JSON, stores the current game mode in preferences under "GameMode", and
     * creates one button for each entry of KBMode.IOGame<mode>. Each button is placed by scaling
     * its saved position from KBMode.IOWH<mode>. Returns false for an empty file or any JSON
     * error, and buttons made before the error stay. Otherwise it returns true, even with no
     * entries.
     */
    public boolean LoadFloatBntByJson() {
        String datafile = myapp.mKBfilePath;
        String str = myapp.readJson(datafile);
        if( !str.equals("") ) {
            try {
                if( mRoot == null ) mRoot = new JSONObject(str);
                JSONObject jObject = mRoot.getJSONObject("KBMode");
                int gameMode = myapp.getGameMode();
                SharedPreferences.Editor editor = myapp.g_sp.edit();
                editor.putInt("GameMode", gameMode);
                editor.commit();
                MyApplication.test_log("LoadFloatBntByJson: IOModeIdx=" + Integer.toString(gameMode));
                // Example: val 0x04380780 gives ww = 0x780 = 1920 and hh = 0x438 = 1080.
                int val = jObject.getInt("IOWH"+Integer.toString(gameMode));
                mWH = val;
                int ww = val&0xFFFF;
                int hh = val>>16;
                int w = screenWidth;
                int h = screenHeight;
                MyApplication.test_log("LoadFloatBntByJson: w=" + Integer.toString(screenWidth));
                MyApplication.test_log("LoadFloatBntByJson: h=" + Integer.toString(screenHeight));
                JSONArray jArray = jObject.getJSONArray("IOGame"+Integer.toString(gameMode));
                  for (int s=0; s < jArray.length(); s++){
                        JSONObject object = (JSONObject) jArray.opt(s);
                      String key = object.getString("key");
                      Integer pos = object.getInt("pos");
                      int size = object.getInt("bntSize");
                      boolean oddEvent = object.getBoolean("oddEvent");
                      // Worked scaling: posx 960 and posy 540 on a 1920x1080 layout shown on a
                      // 2400x1080 screen give ratios 0.5 and 0.5, so the button lands at (1200,
                      // 540).
                      int posx = (pos&0xFFFF);
                      int posy = (pos>>16);
                      float xRatio = (float)posx/ww;
                      posx = (int)(w*xRatio);
                      float yRatio = (float)posy/hh;
                      posy = (int)(h*yRatio);
                      // CreateFloatBnt returns false for a key already in mKeyList, so a duplicate
                      // key keeps its first button and adds nothing to the lists.
                      if( CreateFloatBnt(key, size, oddEvent) ) {
                          mFragLayout2.addView(mFBnt);
                          mFBnt.setX(posx);
                          mFBnt.setY(posy);
                          mFBntList.add(mFBnt);
                          mKeyList.add(key);
                          // The unscaled layout value is stored, not the screen position computed
                          // above.
                          mPosVector.add(pos);
                          mOddEventVector.add(oddEvent);
                          mOEStatusVector.add(false);
                      }
                  }
            } catch (JSONException e) { e.printStackTrace(); return false; }
        }
        else return false;
        return true;
    }
    /**
     * Builds the buttons for the current game mode. The JSON file wins when it loads; otherwise
     * the preference string set IOGame<mode> and layout size IOWH<mode> are used. Nothing is built
     * without preferences, the container or callEvents, or when the preference layout size or set
     * is empty.
     */
    public void InitFloatBnt()
    {
        if( myapp.g_sp == null ) return;
        if( mFragLayout2 == null ) return;
        if( callEvents == null ) return;
        if( LoadFloatBntByJson() ) return;
        Set<String> mKBSet;
        SharedPreferences g_sp = myapp.g_sp;
        int gameMode = myapp.getGameMode();
        mKBSet = g_sp.getStringSet("IOGame"+Integer.toString(gameMode), new HashSet<String>());
        mWH = g_sp.getInt("IOWH"+Integer.toString(gameMode), 0);
        int w = screenWidth;
        int h = screenHeight;
        int len = mKBSet.size();
        if( mWH<=0 || len <=0 ) return;

        int ww = mWH&0xFFFF;
        int hh = mWH>>16;
        MyApplication.test_log("InitFloatBnt: w=" + Integer.toString(w));
        MyApplication.test_log("InitFloatBnt: h=" + Integer.toString(h));
        // entries are "key:pos[:size[:oddEvent]]"
        for (String s : mKBSet) {
            // Example: "w:6553700:120:1" gives key "w", pos 6553700 = (100<<16)|100 so x 100 and y
            // 100, size 120, and oddEvent true. A set has no defined order, so button indices can
            // differ from one build to the next.
            String[] keys = s.split(":");
            String key = keys[0];
            String pos = keys[1];
            int bntSize = 0;
            if( keys.length>2 ) bntSize = Integer.parseInt(keys[2]);
            boolean oddEvent = false;
            if( keys.length>3 ) {
                int val = Integer.parseInt(keys[3]);
                if( val == 1 ) oddEvent = true;
            }
            Integer npos = Integer.parseInt(pos);
            int i = npos&0xFFFF;
            int j = npos>>16;
            float xRatio = (float)i/ww;
            i = (int)(w*xRatio);
            float yRatio = (float)j/hh;
            j = (int)(h*yRatio);
            // The parsed oddEvent is stored in mOddEventVector below, and that vector is what the
            // touch handler and text box read.
            if( CreateFloatBnt(key, bntSize, false) ) {
                mFragLayout2.addView(mFBnt);
                mFBnt.setX(i);
                mFBnt.setY(j);
                mFBntList.add(mFBnt);
                mKeyList.add(key);
                mPosVector.add(npos);
                mOddEventVector.add(oddEvent);
                mOEStatusVector.add(false);
            }
        }
    }
    /**
     * Maps a touch point to a WASD key by its offset from a reference point: the centre of mFBnt
     * shifted 100 pixels right. Within 5 pixels on both axes it returns "". Otherwise the four
     * blocks below run in turn and the last one that sets a value wins. Example: a 100x100 button
     * at (0,0) gives reference (150,50). Touch (250,60) gives offx 100 and offy 10; both the first
     * and second blocks pick 0, so the result is "d".
     */
    public String GetDirect(int x, int y) {
        int ix = (int) (mFBnt.getX());
        int iy = (int) (mFBnt.getY());
        int width = mFBnt.getWidth();
        int height = mFBnt.getHeight();
        int offx = x-(ix+(width>>1) + 100);
        int offy = y-(iy+(height>>1));
        int direct = -1; // no:-1; right:0; down:1; left:2; up:3;
        if( (Math.abs(offx) <= 5) && (Math.abs(offy) <= 5) ) direct = -1;
        else {
            if (offx > 0) {
                if (Math.abs(offy) > Math.abs(offx)) {
                    if (offy < 0) direct = 3;
                    else direct = 1;
                } else direct = 0;
            }
            if (offy > 0) {
                if (Math.abs(offx) > Math.abs(offy)) {
                    if (offx < 0) direct = 2;
                    else direct = 0;
                } else direct = 1;
            }
            if (offx < 0) {
                if (Math.abs(offy) > Math.abs(offx)) {
                    if (offy < 0) direct = 3;
                    else direct = 1;
                } else direct = 2;
            }
            // When offx is positive and larger than |offy|, this block leaves the right direction
            // set above. Example: touch (150,0) against reference (150,50) gives offx 0 and offy
            // -50, so 3 is set and "w" is returned.
            if (offy < 0) {
                if (Math.abs(offx) > Math.abs(offy)) {
                    if (offx < 0) direct = 2;
                } else direct = 3;
            }
        }
        String value = "";
        switch(direct) {
            case 0:
                value = "d"; break;
            case 1:
                value = "s"; break;
            case 2:
                value = "a"; break;
            case 3:
                value = "w"; break;
        }
        return value;
    }
    /**
     * Sets the container background's alpha from 0 to 255. At 0 the foreground drawable is cleared
     * as well.
     */
    public void HideBakground(int alpha)
    {
        if( mFragLayout2 != null ) {
            Drawable d = mFragLayout2.getBackground();
            if( d != null ) {
                d.setAlpha(alpha);
                if( alpha == 0 ) mFragLayout2.setForeground(null);
            }
        }
    }
    /**
     * Applies one step of a show/hide cycle. Step 0 shows every button at half opacity, and steps
     * 1, 2 and 3 hide buttons whose key is in mMKbd.mKeyList2, mKeyList0 or mKeyList1. Returns n+1
     * when any button was changed, and 0 when none was or n is outside 0 to 3. The touch handler
     * uses the 0 to ask renewShow for another step. mKeyList must be non-null.
     */
    public int HideFBnt(int n)
    {
        int idx, n1 = 0, len = mKeyList.size();
        for( idx = 0; idx < len; idx++) {
            String key = mKeyList.get(idx);
            FloatingActionButton fb = mFBntList.get(idx);
            if( (fb == null) || (mFragLayout2 == null) ) continue;
            if( n==0 ) {
                fb.setAlpha(0.5f);
                fb.setVisibility(View.VISIBLE);
                ObjectAnimator myAni = ObjectAnimator.ofFloat(fb, "alpha", 0.5f);
                myAni.setDuration(1000);
                myAni.start();
                n1 = n+1;
            } else
            if( (n==1) && (myapp.mMKbd.mKeyList2.indexOf(key)>=0) ) {
                fb.setVisibility(View.GONE);
                n1 = n+1;
            } else
            if( (n==2)&&(myapp.mMKbd.mKeyList0.indexOf(key)>=0) ) {
                fb.setVisibility(View.GONE);
                n1 = n+1;
            } else
            if( (n==3)&&(myapp.mMKbd.mKeyList1.indexOf(key)>=0) ) {
                fb.setVisibility(View.GONE);
                n1 = n+1;
            }
        }
        return n1;
    }
    /**
     * Relabels buttons whose key is in specialKeys0: to the shifted character when isUPCase, back
     * to the plain key otherwise. For example, "1" shows "!" while shift is held. mKeyList is
     * unchanged, and buttons with other keys keep their image.
     */
    public void ChangeKeyFloatBnt(boolean isUPCase)
    {
        int idx, len;
        if( (mKeyList==null) || (mFBntList==null) ) return;
        len = mKeyList.size();
        for( idx = 0; idx < len; idx++) {
            String key = mKeyList.get(idx);
            int i = specialKeys0.indexOf(key);
            if( i<0 ) continue;
            String key1 = specialKeys1.substring(i, i+1);
            FloatingActionButton fb = mFBntList.get(idx);
            if( (fb == null) || (mFragLayout2 == null) ) continue;
            if( isUPCase ) key = key1;
            fb.setImageDrawable( new TextDrawable(key, 60, mFontColor, null) );
        }
    }
    /**
     * Status 1 tints fb blue, status 2 raises it, and anything else tints it green.
     */
    public void RenewFloatBnt(String key, int status)
    {
        int idx;
        if( (mKeyList!=null) && (mFBntList!=null) ) {
            idx = mKeyList.indexOf(key);
            MyApplication.test_log("RenewFloatBnt: key="+key+", idx="+Integer.toString(idx));
            // An unknown key returns here without the final log line.
            if( idx < 0 ) return;
            FloatingActionButton fb = mFBntList.get(idx);
            if( fb != null )
                {
                    if (status == 1) {
                        fb.setAlpha(0.5f);
                        fb.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF0000FF")));
                    } else
                    if (status == 2) {
                        ViewCompat.setElevation(fb, 20f);
                        fb.setAlpha(1.0f);
                    } else {
                            fb.setAlpha(0.5f);
                            fb.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF00CC00")));
                        }
                }
        }
        MyApplication.test_log("RenewFloatBnt: end");
    }
    /**
     * Makes one button for key txt in mFBnt and returns true. If txt is already in mKeyList, mFBnt
     * points at the existing button and false is returned. Only mSizeVector is appended here; the
     * caller must add the button to the container and append to the other lists, or the parallel
     * indices no longer line up.
     */
    public boolean CreateFloatBnt(String txt, int iSize, boolean oddEvent)
    {
        int height, width, idx;
        if( mFBntList == null ) {
            mFBntList = new ArrayList<>();
            mKeyList = new ArrayList<>();
            mPosVector = new Vector<>();
            mSizeVector = new Vector<>();
            mOddEventVector = new Vector<>();
            mOEStatusVector = new Vector<>();
        }
        idx = mKeyList.indexOf(txt);
        if( idx >= 0 ) {
            mFBnt = mFBntList.get(idx);
            return false;
        }
        Activity activity = (Activity) callEvents;
        mFBnt = new FloatingActionButton(activity);
        height = width = 100;
        // Size 0 or less keeps the 100-pixel default; otherwise the button is a square of iSize
        // pixels.
        if( iSize > 0 ) {
            height = width = iSize;
        }
        mSizeVector.add(width);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(width, height);
        mFBnt.setLayoutParams(params);
        mFBnt.setCompatElevation(5f);
        mFBnt.setRippleColor(Color.parseColor("#FFFFFFFF"));
        mFBnt.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFFFF")));
        // I/O mode 0 replaces the white tint with a different fixed tint for every new button.
        if( myapp.mIOMode == 0 )
            mFBnt.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF13C6DA")));
        mFBnt.setSize(FloatingActionButton.SIZE_MINI);
        // Keys of one or two characters get font size 60 and longer names like "esc" get 30. "ml",
        // "mr" and "mm" are three characters or fewer but get 40.
        int fontSize = 60;
        if( txt.length()>2 ) fontSize = 30;
        if( txt.equals("ml") || txt.equals("mr") || txt.equals("mm") ) fontSize = 40;
        // Work mode 3 shows icons for known keys. mEditRecordStatus and mediaFiles.workOnPlay
        // choose between icons, and keys "0", "5" to "9", "mr" and "ml" start hidden while
        // mEditRecordStatus is 0. Keys without an icon get a text label instead.
        if( myapp.getWorkMode() == 3 ) {
            Drawable dr = null;
            if (txt.equals("ang")) {
                dr = getResources().getDrawable(R.drawable.snap);
            } else
            if (txt.equals("hid")) {
                dr = getResources().getDrawable(R.drawable.hide);
            } else
            if (txt.equals("1")) {
                if (mEditRecordStatus==0) {
                    dr = getResources().getDrawable(R.drawable.record);
                } else
                if (mediaFiles.workOnPlay > 0) {
                    dr = getResources().getDrawable(R.drawable.pause);
                } else {
                    dr = getResources().getDrawable(R.drawable.run);
                }
            } else
            if (txt.equals("2")) {
                dr = getResources().getDrawable(R.drawable.edit);
            } else
            if (txt.equals("3")) {
                if (mEditRecordStatus == 0) {
                    dr = getResources().getDrawable(R.drawable.back);
                } else
                if (mediaFiles.workOnPlay > 0) {
                    dr = getResources().getDrawable(R.drawable.right);
                } else {
                    dr = getResources().getDrawable(R.drawable.mv);
                }
            } else
            if (txt.equals("0")) {
                dr = getResources().getDrawable(R.drawable.next);
                if (mEditRecordStatus == 0) {
                    mFBnt.setVisibility(View.GONE);
                }
            } else
            if (txt.equals("4")) {
                if (mEditRecordStatus == 0) {
                    dr = getResources().getDrawable(R.drawable.camswitch);
                } else {
                    dr = getResources().getDrawable(R.drawable.play);
                }
            } else
            if (txt.equals("5")) {
                if (mediaFiles.workOnPlay > 0) {
                    dr = getResources().getDrawable(R.drawable.left);
                }else {
                    dr = getResources().getDrawable(R.drawable.music);
                }
                if (mEditRecordStatus == 0) {
                    mFBnt.setVisibility(View.GONE);
                }
            } else
            if (txt.equals("6")) {
                if (mediaFiles.workOnPlay > 0) {
                    dr = getResources().getDrawable(R.drawable.distill);
                } else {
                    dr = getResources().getDrawable(R.drawable.release);
                }
                if (mEditRecordStatus == 0) {
                    mFBnt.setVisibility(View.GONE);
                }
            } else
            if (txt.equals("7")) {
                if (mediaFiles.workOnPlay > 0) {
                    dr = getResources().getDrawable(R.drawable.rotation);
                } else {
                    dr = getResources().getDrawable(R.drawable.delete);
                }
                if (mEditRecordStatus == 0) {
                    mFBnt.setVisibility(View.GONE);
                }
            } else
            if (txt.equals("8")) {
                dr = getResources().getDrawable(R.drawable.voice_0);
                if (mEditRecordStatus == 0) {
                    mFBnt.setVisibility(View.GONE);
                }
            } else
            if (txt.equals("9")) {
                dr = getResources().getDrawable(R.drawable.audio_0);
                if (mEditRecordStatus == 0) {
                    mFBnt.setVisibility(View.GONE);
                }
            } else
            if (txt.equals("mr")) {
                dr = getResources().getDrawable(R.drawable.quick);
                if (mEditRecordStatus == 0) {
                    mFBnt.setVisibility(View.GONE);
                }
            } else
            if (txt.equals("Fn ")) {
                dr = getResources().getDrawable(R.drawable.landscape);
            } else
            if (txt.equals("ml")) {
                dr = getResources().getDrawable(R.drawable.quick1);
                if (mEditRecordStatus == 0) {
                    mFBnt.setVisibility(View.GONE);
                }
            } else
            if (txt.equals("mm")) {
                dr = getResources().getDrawable(R.drawable.mic);
            } else {
                mTextDrawable = new TextDrawable(txt, fontSize, mFontColor, null);
                mFBnt.setImageDrawable(mTextDrawable);
            }
            // Icon buttons get a white tint with the icon at half opacity.
            if (dr != null) {
                mFBnt.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFFFF")));
                dr.setAlpha(128);
                mFBnt.setImageDrawable(dr);
            }
        } else {
            // Outside work mode 3, every key is drawn as text, with "hid" singled out by a green
            // tint.
            if (txt.equals("hid")) {
                mFBnt.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF00CC00")));
            }
            mTextDrawable = new TextDrawable(txt, fontSize, mFontColor, null);
            mFBnt.setImageDrawable(mTextDrawable);
        }
        mFBnt.setAlpha(0.5f);
        // Shared touch handler for every button. It first works out the key, then on down sends a
        // press, on move streams pointer positions, drags, or declines, and on up sends a release,
        // records the position, or runs media actions in work mode 3.
        mFBnt.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int workMode = myapp.getWorkMode();
                        int rw = MyApplication.rtc_cb.mWidth, rh = MyApplication.rtc_cb.mHeight;
                        int x = 0, y = 0;
                        int w = screenWidth, h = screenHeight;
                        // fit the screen area to the remote video aspect ratio
                        if( (float)w/h > (float)rw/rh ) {
                            w = rw*h/rh;
                        } else {
                            h = rh*w/rw;
                        }
                        // mFBnt is re-pointed at the touched view, so GetDirect and later code
                        // refer to this button.
                        mFBnt = (FloatingActionButton) v;
                        boolean result = false;
                        int idx = 0;
                        String key;
                        // In work mode 3 the key comes from the button's index, since those
                        // buttons may show icons rather than a TextDrawable. Otherwise it comes
                        // from the label text, with a shifted character mapped back, so "!"
                        // becomes "1".
                        if( workMode == 3 ) {
                            idx = mFBntList.indexOf(mFBnt);
                            key = mKeyList.get(idx);
                            mKey = key;
                        }
                        else {
                            TextDrawable drawable = (TextDrawable) mFBnt.getDrawable();
                            key = drawable.getText();
                            if( key != null ) {
                                int i = specialKeys1.indexOf(key);
                                if( i >= 0 ) {
                                    key = specialKeys0.substring(i,i+1);
                                }
                                mKey = key;
                                idx = mKeyList.indexOf(mKey);
                            }
                        }
                        // idx -1 means the key is not in mKeyList, which is treated as not odd.
                        boolean oddKey = idx >= 0 && mOddEventVector.get(idx);
                        boolean oddStatus = false;
                        if( oddKey ) oddStatus = mOEStatusVector.get(idx);
                        ViewGroup.MarginLayoutParams lp =
                                (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                // dX and dY keep the view-minus-finger offset, and lastTouchMVXY
                                // starts at the down point for the first move.
                                downRawX = event.getRawX();
                                downRawY = event.getRawY();

                                dX = v.getX() - downRawX;
                                dY = v.getY() - downRawY;
                                lastTouchMVXY[0][0] = downRawX;
                                lastTouchMVXY[0][1] = downRawY;
                                x = (int) downRawX; y = (int) downRawY;
                                // Each press of an odd key flips its latch. Latched on shows the
                                // button raised and opaque; latched off shows it white and half
                                // transparent.
                                if( oddKey ) {
                                    oddStatus = !mOEStatusVector.get(idx);
                                    if( oddStatus ) {
                                        ViewCompat.setElevation(mFBnt, 20f);
                                        mFBnt.setAlpha(1.0f);
                                    } else {
                                        mFBnt.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFFFF")));
                                        mFBnt.setAlpha(0.5f);
                                    }
                                    mOEStatusVector.set(idx, oddStatus);
                                }
                                // For a key not in mKeyList, only "hid" and "dpa" claim the
                                // gesture.
                                if (idx < 0) result = key.equals("hid") || key.equals("dpa");
                                else {
                                    if( key.equals("hid") || key.equals("dpa") ) result = true;
                                    else {
                                        // Plain keys always send their press. Odd keys send a
                                        // press only when this tap latches them on, so the first
                                        // tap sends down and the next tap's release sends up.
                                        if( !oddKey ) oddStatus = true;
                                        IOEventJson ev = new IOEventJson();
                                        String msg = ev.jsonMotionEvent(null, key, w, h, x, y, oddKey, 0, 0);
                                        if( oddStatus ) {
                                            // While "shl" or "shr" is pressed, symbol buttons show
                                            // their shifted characters.
                                            if( key.equals("shl") || key.equals("shr") ) ChangeKeyFloatBnt(true);
                                            myapp.rtc.SendMessage(msg);
                                        }
                                        result = true;
                                    }
                                }
                                break;
                            }
                            case MotionEvent.ACTION_MOVE: {
                                // Work mode 3 consumes moves without dragging anything.
                                if( workMode == 3 ) {
                                    return true;
                                }
                                // view is the object being dragged
                                int viewWidth = v.getWidth();
                                int viewHeight = v.getHeight();

                                View viewParent = (View) v.getParent();
                                int parentWidth = viewParent.getWidth();
                                int parentHeight = viewParent.getHeight();

                                // The new position is the raw point plus the grab offset, clamped
                                // inside the parent minus margins. For example, a 100-pixel button
                                // in a 1080-wide parent with no margins stays between x 0 and 980.
                                float newX = event.getRawX() + dX;
                                newX = Math.max(lp.leftMargin, newX); // Don't allow the FAB past the left hand side of the parent
                                newX = Math.min(
                                        parentWidth - viewWidth - lp.rightMargin, newX); // Don't allow the FAB past the right hand side of the parent

                                float newY = event.getRawY() + dY;
                                newY = Math.max(lp.topMargin, newY); // Don't allow the FAB past the top of the parent
                                newY = Math.min(
                                        parentHeight - viewHeight - lp.bottomMargin, newY); // Don't allow the FAB past the bottom of the parent

                                // "ang" and "mm" stream the absolute touch point with action 2
                                // whenever it differs from the last event's point.
                                if( (key.equals("ang") || key.equals("mm")) ) {
                                    x = (int) event.getRawX(); y = (int) event.getRawY(); // 绝对坐标
                                    float offx = x - lastTouchMVXY[0][0];
                                    float offy = y - lastTouchMVXY[0][1];
                                    if( Math.abs(offx) > 0 || Math.abs(offy) > 0 ) {
                                        IOEventJson ev = new IOEventJson();
                                        String msg = ev.jsonMotionEvent(null, key, w, h, x, y, oddStatus, 2, 0);
                                        myapp.rtc.SendMessage(msg);
                                    }
                                    result = true;
                                } else
                                if( key.equals("hid") || key.equals("dpa") ) {
                                    v.animate().x(newX).y(newY).setDuration(0).start();
                                    result = true;
                                } else {
                                    // Any other key returns false, leaving the move unconsumed.
                                    result = false;
                                }
                                // Updated on every move, so the next offset is measured from this
                                // event.
                                lastTouchMVXY[0][0] = event.getRawX();
                                lastTouchMVXY[0][1] = event.getRawY();
                                break;
                            }
                            case MotionEvent.ACTION_UP: {
                                int xx = (int) v.getX();
                                int yy = (int) v.getY();
                                // Example: a view at (300, 200) packs to 300 | 200<<16 = 13107500.
                                // This screen position replaces the stored value.
                                int pos = (xx|(yy<<16));
                                if( idx >= 0 ) mPosVector.set(idx, pos);
                                float upRawX = event.getRawX();
                                float upRawY = event.getRawY();
                                float upDX = upRawX - downRawX;
                                float upDY = upRawY - downRawY;
                                // In work mode 3, a release passes the key to onShortMV and
                                // mediaFiles.shortMVEvent, then sets opacity from mediaFiles. A
                                // positive mQuick highlights "mr" and a negative one highlights
                                // "ml", and mMic above 0 highlights "mm". The partner key of "mr"
                                // or "ml" must be in mKeyList.
                                if (workMode==3) {
                                    if (idx >= 0 ) {
                                        callEvents.onShortMV(key);
                                        mediaFiles.shortMVEvent(key);
                                        if ( key.equals("mr") ) {
                                            idx = mKeyList.indexOf("ml");
                                            FloatingActionButton fb = mFBntList.get(idx);
                                            if (mediaFiles.mQuick > 0) {
                                                mFBnt.setAlpha(1.0f);
                                                fb.setAlpha(0.5f);
                                            } else {
                                                mFBnt.setAlpha(0.5f);
                                                if (mediaFiles.mQuick == 0)
                                                    fb.setAlpha(0.5f);
                                            }
                                        } else if( key.equals("ml") ) {
                                            idx = mKeyList.indexOf("mr");
                                            FloatingActionButton fb = mFBntList.get(idx);
                                            if (mediaFiles.mQuick < 0) {
                                                mFBnt.setAlpha(1.0f);
                                                fb.setAlpha(0.5f);
                                            } else {
                                                mFBnt.setAlpha(0.5f);
                                                if (mediaFiles.mQuick == 0)
                                                    fb.setAlpha(0.5f);
                                            }
                                        } else if( key.equals("mm") ) {
                                            if (mediaFiles.mMic > 0) {
                                                mFBnt.setAlpha(1.0f);
                                            } else mFBnt.setAlpha(0.5f);
                                        }
                                    }
                                    result = true;
                                } else {
                                    x = (int) upRawX;
                                    y = (int) upRawY;
                                    // "dir" becomes w, a, s or d from the release point. Inside
                                    // the 5-pixel dead zone idx is set to -1 and nothing is sent.
                                    if (key.equals("dir")) {
                                        key = GetDirect(x, y);
                                        if( key.equals("") ) idx = -1;
                                    }
                                    if (idx >= 0) {
                                        if( key.equals("hid") || key.equals("dpa") ) result = false;
                                        else {
                                            int action = 1; // up
                                            // An odd key still latched on computes action 0 and
                                            // sends nothing here; its release goes out on the tap
                                            // that unlatches it.
                                            if( (oddKey)&&(oddStatus) ) action = 0;
                                            IOEventJson ev = new IOEventJson();
                                            String msg = ev.jsonMotionEvent(null, key, w, h, x, y, oddKey, action, 0);
                                            if( action == 1 ) {
                                                if( key.equals("shl") || key.equals("shr") ) ChangeKeyFloatBnt(false);
                                                myapp.rtc.SendMessage(msg);
                                            }
                                            result = true;
                                        }
                                    }
                                    // A tap of under 3 pixels on "hid" or "dpa" advances the
                                    // show/hide cycle. renewShow(-1) gives the next step, and the
                                    // loop repeats until HideFBnt changes some button.
                                    if ( (key.equals("hid") || key.equals("dpa")) && (myapp.mMKbd!=null) ) {
                                        if (Math.abs(upDX) < 3 && Math.abs(upDY) < 3) {
                                            int n = 0, renew;
                                            while (n == 0) {
                                                renew = myapp.mMKbd.renewShow(-1);
                                                n = HideFBnt(renew);
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                        }
                        return result;
                    }
                });
        return true;
    }
    /**
     * Resets the resolution through callEvents before showing the menu. Each item calls its
     * matching callback, and any unlisted id hangs up just as "exit" does.
     */
    private void showMenu(View v) {
        PopupMenu popup = new PopupMenu(getActivity().getApplicationContext(),v);
        popup.inflate(R.menu.popup_menu);

        callEvents.resetResolution();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_login:
                        callEvents.onLogin();
                        break;
                    case R.id.menu_profile:
                        callEvents.onProfile();
                        break;
                    case R.id.menu_params:
                        callEvents.onSetParams();
                        break;
                    case R.id.menu_help:
                        callEvents.onHelp();
                        break;
                    case R.id.menu_get_list:
                        callEvents.onShowList();
                        break;
                    case R.id.menu_chat:
                        callEvents.onChat();
                        break;
                    case R.id.menu_exit:
                        callEvents.onCallHangUp();
                        break;
                    case R.id.menu_io_define:
                        callEvents.onMKeySetting();
                        break;
                    default:
                        callEvents.onCallHangUp();
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Reads the room name and video flag from the arguments only when contactView exists. With
     * video off, the camera switch button is hidden when one is set.
     */
    @Override
    public void onStart() {
        super.onStart();
        boolean captureSliderEnabled = false;
        Bundle args = getArguments();
        if (args != null) {
            if( contactView != null ) {
                String contactName = args.getString("org.appspot.apprtc.ROOMID");
                contactView.setText(contactName);
                videoCallEnabled = args.getBoolean("org.appspot.apprtc.VIDEO_CALL", true);
                captureSliderEnabled = videoCallEnabled
                        && args.getBoolean("org.appsopt.apprtc.VIDEO_CAPTUREQUALITYSLIDER", false);
            }
        }
        if (!videoCallEnabled && (this.cameraSwitchButton != null))
            this.cameraSwitchButton.setVisibility(View.INVISIBLE);
    }

    /**
     * The host activity must implement OnCallEvents; any other activity makes this cast throw
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callEvents = (OnCallEvents) activity;
    }
}
