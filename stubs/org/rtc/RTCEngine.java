package org.rtc;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.view.Surface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the native streaming and editing engine, which is not available here. It keeps
 * what it is given, answers the state and the session list, and records every call in
 * {@link #calls} (also written to android.util.Log). It calls nothing back by itself.
 */
public class RTCEngine {
    private static final String TAG = "RTCEngine";
    public final List<String> calls = new CopyOnWriteArrayList<>();
    public final Map<String, Object> settings = new HashMap<>();
    public final List<Integer> clients = new CopyOnWriteArrayList<>();
    public Surface surface = null;
    private int state = 0;

    private void record(String call) {
        calls.add(call);
        Log.i(TAG, call);
    }

    private void keep(String name, Object value) {
        settings.put(name, value);
        record(name + "(" + value + ")");
    }

    public void register(Context context) { record("register"); }
    public void RegisterCb(String name) { record("RegisterCb(" + name + ")"); }
    public void setAssetManager(AssetManager am) { record("setAssetManager"); }
    public void setMacAddr(String mac) { keep("setMacAddr", mac); }
    public void setIntIp(String ip) { keep("setIntIp", ip); }
    public void setLoginId(String id) { keep("setLoginId", id); }
    public void setPassWord(String passwd) { keep("setPassWord", passwd); }
    public void setRandId(String id) { keep("setRandId", id); }
    public void setIOMode(int mode) { keep("setIOMode", mode); }
    public void setWorkMode(int mode) { keep("setWorkMode", mode); }
    public void setEPType(int type) { keep("setEPType", type); }
    public void setSplitLen(float len) { keep("setSplitLen", len); }
    public void setResolution(int resolution) { keep("setResolution", resolution); }
    public void setQuility(int quility) { keep("setQuility", quility); }
    public void setLandscap(int landscape) { keep("setLandscap", landscape); }
    public void setVipType(int type) { keep("setVipType", type); }
    public void setCodecType(int type) { keep("setCodecType", type); }
    public void setPort(int port) { keep("setPort", port); }
    public void setName(String name) { keep("setName", name); }

    public int CreateRTCClient() {
        int id = clients.size() + 1;
        clients.add(id);
        state = Math.max(state, 2);
        record("CreateRTCClient() = " + id);
        return id;
    }

    public int GetState() { return state; }

    public String GetSessionList() { return clients.toString(); }

    public void SetShareId(int id) { keep("SetShareId", id); }

    public void StartStreaming() {
        state = 40;
        record("StartStreaming");
    }

    public void SetSurface(Surface s) {
        surface = s;
        record("SetSurface");
    }

    public void SendMessage(String msg) { record("SendMessage(" + msg + ")"); }
    public void SendMessageData(byte[] data) { record("SendMessageData(" + data.length + ")"); }
    public void RecorderData(byte[] data) { record("RecorderData(" + data.length + ")"); }

    public void callShortMV(String file, int mode, int value, int what) {
        record("callShortMV(" + file + "," + mode + "," + value + "," + what + ")");
    }
}
