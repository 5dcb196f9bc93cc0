package org.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.zenvenix.MyApplication;
import org.zenvenix.PcmPlayer;

/**
 * The app's side of the engine's callbacks. mWidth and mHeight hold the size of the remote
 * picture, which key touches are mapped with.
 */
public class RTCCallback {
    public int mWidth = 1280;
    public int mHeight = 720;
    private final MyApplication myapp;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private PcmPlayer mPcmPlayer = null;

    public RTCCallback(Context context) {
        myapp = (MyApplication) context.getApplicationContext();
    }

    public void OnDecode(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void OnPcmPlay(byte[] data, int length) {
        if (mPcmPlayer == null) mPcmPlayer = new PcmPlayer(myapp, 48000, 2);
        mPcmPlayer.play(data, length);
    }

    public void OnFileProgress(int pos) {
        mHandler.post(() -> myapp.mediaFiles.shortMVProgress(pos, 0, ""));
    }

    public void OnFileStatus(int cmd, String path) {
        mHandler.post(() -> myapp.mediaFiles.shortMVProgress(-1, cmd, path));
    }
}
