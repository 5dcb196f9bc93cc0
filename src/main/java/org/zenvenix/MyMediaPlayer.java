package org.zenvenix;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays local video files in a VideoView, either a single path or a list played in order, and
 * reports state through toasts and the test log.
 */
public class MyMediaPlayer {
    private VideoView videoView     = null;
    private MediaController mediaControl = null;

    public MyApplication myapp  = null;
    Context mContext            = null;
    Activity mActivity          = null;
    public String SDPATH        = null;
    public List<String> mTextList    = null;
    public int idx                   = 0;
    public int status                = 0;  //1: playing 0: paused
    private Toast logToast;

    public MyMediaPlayer(Context context) {
        mContext = context;
        myapp = (MyApplication) context.getApplicationContext();
        SDPATH = myapp.SDPATH;
    }

    /**
     * Toasts only when an activity is set. Cancelling the previous toast keeps rapid messages from
     * stacking up.
     */
    private void logAndToast(String msg) {
        if (mActivity != null) {
            if (logToast != null) {
                logToast.cancel();
            }
            logToast = Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT);
            logToast.show();
        }
    }

    public void setActivity(Activity activity)
    {
        mActivity = activity;
    }

    /**
     * Replaces the playlist with a copy of the given list and starts its first entry at once. A
     * null or empty list leaves the current playlist untouched. onStart reads videoView, so
     * createMediaPlayer must have run first.
     */
    public void addFiles(List<String> list)
    {
        if((list == null) || (list.size() < 1)) {
            return;
        }
        if(mTextList != null) {
            mTextList =null;
        }
        mTextList = new ArrayList<String>();
        idx =0;
        int num = list.size();
        int i = 0;
        for(i= 0; i< num; ++i) {
            mTextList.add(list.get(i));
        }
        onStart();
    }

    /**
     * onPause reads videoView, so createMediaPlayer must have run first.
     */
    public void clearFiles()
    {
        mTextList    = null;
        idx             = 0;
        onPause();
    }

    /**
     * Returns 0 when no playlist is set.
     */
    public int getFilesNum()
    {
        int num = 0;
        if((mTextList != null) && (mTextList.size() >= 1)) {
            num = mTextList.size();
        }
        return num;
    }

    /**
     * A non-empty path plays only that file, while an empty path plays the playlist entry at idx.
     * When the file is missing, listeners and the controller are still set up but playback does
     * not start. path must not be null.
     */
    public void createMediaPlayer(VideoView videoView_, String path)
    {
        MyApplication.test_log("createMediaPlayer: videoPath= " + path);
        videoView           = videoView_;
        int mpStart         = 0;
        if(!path.equals("")) {
            File file = new File(path);
            if (file.exists()) {
                videoView.setVideoPath(path);
                mpStart = 1;
                MyApplication.test_log("createMediaPlayer: exists: videoPath= " + path);
            }
        }
        else {
            int num = 0;
            if(mTextList != null) {
                num = mTextList.size();
                if(num > 0) {
                    String filePath = mTextList.get(idx);
                    File file = new File(filePath);
                    if (file.exists()) {
                        videoView.setVideoPath(filePath);
                        mpStart = 1;
                    }
                }
            }
        }
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                boolean isPlaying = videoView.isPlaying();
                MyApplication.test_log("onCompletion: isPlaying=" + Boolean.toString(isPlaying));
                if(mTextList != null) {
                    // Moves to the next entry. After the last one, idx returns to 0 and playback
                    // stays stopped until something starts it again.
                    idx += 1;
                    int num = mTextList.size();
                    MyApplication.test_log("onCompletion: num=" + Integer.toString(num) + "; idx=" + Integer.toString(idx));
                    if (idx < num) {
                        onStart();
                    } else {
                        idx = 0;
                    }
                }
                else {
                    idx = 0;
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                String errstr = "onError: 0";
                logAndToast(errstr);
                MyApplication.test_log(errstr + " ");
                // Returning false leaves the error to VideoView's default handling.
                return false;
            }
        });
        // The controller is built once and reused across calls. It is built from mActivity, so
        // setActivity should come first.
        if (mediaControl == null) {
            mediaControl = new MediaController(mActivity);
        }
        videoView.setMediaController(mediaControl);
        mediaControl.setMediaPlayer(videoView);
        videoView.requestFocus();
        if(mpStart == 1) {
            videoView.start();
            status = 1;
        }
        String prompt = "createMediaPlayer: ok";
        logAndToast(prompt);
    }

    /**
     * Plays the entry at idx. If that file is missing, nothing changes, including status.
     */
    private void onStart() {
        String filePath = mTextList.get(idx);
        MyApplication.test_log("onStart: filePath= " +filePath);
        File of = new File(filePath);
        if(of.exists()) {
            // 为videoView设置视频路径
            videoView.setVideoPath(filePath);
            if(!videoView.isPlaying()) {
                videoView.start();
            }
            status = 1;
            MyApplication.test_log("onStart: exists: filePath= " +filePath);
        }
    }

    /**
     * Toasts "fail" when nothing is playing, and status is then left as it was.
     */
    public void onPause(){
        if (videoView.isPlaying()){
            videoView.pause();
            status = 0;
            String prompt = "onPause: ok";
            logAndToast(prompt);
        }
        else {
            String prompt = "onPause: fail";
            logAndToast(prompt);
        }
    }

    public void onResume(){
        if (!videoView.isPlaying()){
            videoView.start();
            status = 1;
            String prompt = "onResume: ok";
            logAndToast(prompt);
        }
        else {
            String prompt = "onResume: fail";
            logAndToast(prompt);
        }
    }

    /**
     * Seeks only while playing. In any other state the call is ignored.
     */
    public void seekTo(int msec)
    {
        if (videoView.isPlaying()){
            videoView.seekTo(msec);
        }
    }
}
