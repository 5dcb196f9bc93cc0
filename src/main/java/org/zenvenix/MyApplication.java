/*
 * Holds the process-wide state of an RTC client app: at startup it creates its storage folders,
 * opens one SharedPreferences store and builds the static RTCEngine and RTCCallback. createRtc
 * then copies the stored settings and device identifiers into the engine and creates the client.
 * Most setters write one preference key with commit, and the matching getter reads it back with a
 * default; some defaults depend on the stored work mode. Keyboard and mouse layouts live in a JSON
 * file on external storage, seeded from a bundled asset scaled to the screen and listed by
 * getIOList. Most int getters use g_sp with no null check, so spInit (run in onCreate) must come
 * before them.
 */
package org.zenvenix;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.rtc.RTCCallback;
import org.rtc.RTCEngine;

public class MyApplication extends Application
{
    private static final String TAG = "MyApplication";
    /**
     * Read once when the class loads; every folder and file path below, including the log files,
     * is built under this root.
     */
    public static final String SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Layout file read by jsonKBfileInit and getIOListByJson through readJson; jsonKBfileInit
     * writes it only when the read gives an empty string.
     */
    public  String mKBfilePath = SDPATH + "/flashrtcs/KBConfig.json";  //键鼠json文件，保存键鼠配置信息
    /**
     * Static, so one engine is shared by the whole process; rtcInit creates it and createRtc does
     * nothing while it is still null.
     */
    public static RTCEngine rtc = null;
    public static RTCCallback rtc_cb = null;
    /**
     * Null until spInit; setters and string getters skip it while null, but most int getters call
     * it directly and would throw NullPointerException before spInit has run.
     */
    public SharedPreferences g_sp = null;
    public Thread testTask = null;
    public TaskProcess testProcess = null;
    public Context mContext = null;
    /**
     * Set from CreateRTCClient's return value in createRtc; stays 0 until that call.
     */
    public static int userId = 0;
    /**
     * mIOMode, mVipType and mWorkMode cache the last value read by their getters (setWorkMode also
     * sets mWorkMode); no method in this class changes the other counters from their starting
     * values.
     */
    public int mIOMode = 0;
    public int mVipType = 0;
    public int mDays = 0;
    public int mFlow = 0;
    public int mScores0 = 0;
    public int mScores1 = 0;
    public int mChanType = 0;
    public int mWorkMode = 0;
    public int mMinKBNum = 5;
    public int mLandscape = 0;
    public int mSnapStatus = 0;
    public MediaFiles mediaFiles = null; //管理媒体文件
    public MouseKeyboard mMKbd = null;
    /**
     * Opened lazily by the first test_log call that succeeds and never closed here, so every later
     * line of the process goes into that one file.
     */
    static  FileWriter g_fp = null;
    /**
     * Adds a newline to the text and flushes after each write, so logged lines reach the file even
     * if the process stops. The file name, dev-java-log-app_ plus a timestamp, is rebuilt on every
     * call but used only while g_fp is still null.
     */
    public static void test_log(String log_text) {
        String tag = "dev-java-log-";
        String name = "app";  //file init
        log_text = log_text + " \n";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
        Date date = new Date();
        String nowTime = sdf.format(date);
        name = tag + name + "_" + nowTime;
        String SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath();
        String SD_DIR = "/flashrtcs/log/";
        String logName = ".txt";
        String path = SDPATH +SD_DIR + name + logName;
        try {
            if(g_fp == null)
                g_fp = new FileWriter(path);
            g_fp.write(log_text);
            g_fp.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Turns a file path into a document URI on the primary volume with slashes encoded as %2f,
     * then starts the system document picker with that URI as its first location. For example
     * "/storage/emulated/0/flashrtcs/log" becomes "flashrtcs%2flog", and "Download/x" becomes
     * "Download%2fx".
     */
    public void openSpecifyFolder(Context context, String folderPath) {
        Uri selectedUri = Uri.parse("content://com.android.externalstorage.documents/document/primary:"+ (isExternalStoragePath(folderPath) ? buildPath(folderPath) : folderPath.replace("/","%2f")));

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("*/*");
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, selectedUri);
        context.startActivity(intent);
    }
    private String buildPath(String folderpath){
        // Removes the storage prefix and one leading slash, then encodes the remaining slashes:
        // "/storage/emulated/0/a/b" gives "a%2fb".
        String path = folderpath.substring(EXTERNAL_STORAGE_DIR.length()).replaceFirst("^/", "").replace( "/","%2f");
        return path;
    }
    private boolean isExternalStoragePath(String path) {
        return path.startsWith(EXTERNAL_STORAGE_DIR);
    }
    /**
     * Ports are stored as this base plus an offset: setPort(3) stores 10073, getPort returns 10073
     * and getServerId returns 3.
     */
    private final int base_port = 10070;
    private final String EXTERNAL_STORAGE_DIR = "/storage/emulated/0";
    @Override
    public void onCreate() {
        super.onCreate();
        // The folders must exist before the first test_log call, because the log writer only opens
        // a file inside an existing folder; mkdirs returning false for folders that already exist
        // is ignored.
        new File(SDPATH + "/flashrtcs/log").mkdirs();
        new File(SDPATH + "/flashrtcs/flashrtc_record").mkdirs();
        test_log("app: onCreate");
        mContext = this.getApplicationContext();
        
        // Layout and settings objects come first; the engine is only built here, and the client is
        // created later when createRtc is called.
        if(mMKbd == null)
            mMKbd = new MouseKeyboard();
        spInit();
        rtcInit();
    }
    /**
     * Every set call on the engine runs before CreateRTCClient, so the client is created with all
     * values loaded from preferences and with all the callback names registered.
     */
    public void createRtc() {
        if(rtc == null)
            return ;
        Context context = getApplicationContext();
        String mac = getWifiMacAddress(context);
        test_log("createRtc: mac=" + mac);
        // Colons are removed, so "0A:1B:2C" is passed as "0A1B2C". On Android 10 and later the
        // value is the ANDROID_ID and is passed unchanged. A null or empty result leaves the
        // engine's MAC unset.
        if(mac != null && !mac.equals("")) {
            mac = mac.replace(":","");
            rtc.setMacAddr(mac);
        }
        // getIPAddress gives null when no network is connected or no address matches, and then
        // setIntIp is skipped.
        String ip = getIPAddress(mContext);
        if(ip !=null)
            rtc.setIntIp(ip);

        String login_id = getLoginId();

        rtc.setLoginId(login_id);
        
        String passwd = getPassWord();
        rtc.setPassWord(passwd);
        
        // getRandId makes and saves a random id on its first call, so the engine gets the same id
        // on every later launch.
        String randid = getRandId();
        rtc.setRandId(randid);
        
        int ioMode = getIOMode();
        rtc.setIOMode(ioMode);
        
        int workMode = getWorkMode();
        rtc.setWorkMode(workMode);
        
        // Unless stored explicitly, EPType and landscape follow the work mode read just above.
        int EPType = getEPType();
        rtc.setEPType(EPType);
        
        float splitLen = getSplitLen();
        rtc.setSplitLen(splitLen);
        
        int resolution = getResolution();
        rtc.setResolution(resolution);
        
        int quality = getQuility();
        rtc.setQuility(quality);
        
        int landscape = getLandscap();
        rtc.setLandscap(landscape);
        
        int vipType = getVipType();
        rtc.setVipType(vipType);
        
        int codecType = getCodecType();
        test_log("createRtc: CodecType=" + codecType);
        rtc.setCodecType(codecType);

        // This is the full stored port (base plus offset), or base_port itself when none is
        // stored.
        int port = getPort();
        rtc.setPort(port);
        
        String peer_arr[] = {"win", "linux", "macos", "android", "ios"};
        // The name is "<work mode>;3;null": with the default work mode 3 it is "3;3;null".
        String name = Integer.toString(workMode)+";"+Integer.toString(3)+";null";
        rtc.setName(name);
        
        File cacheDir = getApplicationContext().getExternalCacheDir();
        String path = cacheDir == null ? null : cacheDir.getAbsolutePath();
        rtc.setAssetManager( getAssets());
        
        // Callbacks are registered by name one at a time; each string names an event the engine
        // reports through its callback object.
        rtc.RegisterCb("OnConnected");
        rtc.RegisterCb("OnStreaming");
        rtc.RegisterCb("OnMuted");
        rtc.RegisterCb("OnResumed");
        rtc.RegisterCb("OnClose");
        rtc.RegisterCb("OnError");
        rtc.RegisterCb("OnStats");
        rtc.RegisterCb("OnMessage");
        rtc.RegisterCb("OnDecode");
        rtc.RegisterCb("OnPcmPlay");
        rtc.RegisterCb("OnGetList");
        rtc.RegisterCb("OnGetMessage");
        rtc.RegisterCb("OnFileStatus");
        rtc.RegisterCb("OnFileProgress");
        rtc.RegisterCb("OnPublish");
        
        // The returned id goes into the static userId so other code can read it.
        userId = rtc.CreateRTCClient();
    }
    
    /**
     * Safe to call more than once: existing objects are kept, so register(context) runs only once
     * per engine.
     */
    public void rtcInit() {
        Context context = getApplicationContext();
        if(rtc == null) {
            rtc = new RTCEngine();
            rtc.register(context);
        }
        if(rtc_cb == null) {
            rtc_cb = new RTCCallback(context);
        }
    }
    
    /**
     * Every getter and setter uses this one private store named "setting_developer".
     */
    public void spInit() {
        if(g_sp == null) {
            g_sp = this.getSharedPreferences("setting_developer",Context.MODE_PRIVATE);
        }
    }
    /**
     * 配置json文件初始化
     */
    public void jsonKBfileInit(int width, int height) {
        // The target area is 70% of the given size: 1920x1080 becomes 1344x756.
        double w_rate = 0.7;
        double h_rate = 0.7;
        int width_real = (int) (width * w_rate);
        int height_real = (int) (height * h_rate);
        String json_str;
        // 1：读取json文件
        json_str = readJson(mKBfilePath);
        // A non-empty layout file means it was seeded before; nothing is read from assets and an
        // existing file is never scaled again.
        if(json_str.equals("")){
            // 读取assets目录下文件
            InputStream inputStream;
            AssetManager assetManager = this.getAssets();
            try {
                // If the asset cannot be opened, the error is printed, json_str stays empty and no
                // file is written.
                inputStream = assetManager.open("KBConfig.json");
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                    stringBuilder.append("\n");
                }
                json_str = stringBuilder.toString();
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(!json_str.equals("")){
                // 2：修改json文件
                try {
                    JSONObject Jkb_root = new JSONObject(json_str);
                    JSONObject KBMode = Jkb_root.getJSONObject("KBMode");
                    // IONum gives the number of layouts; layout i keeps its size under IOWH<i> and
                    // its key list under IOGame<i>.
                    int kb_num = KBMode.getInt("IONum");
                    for (int i = 0; i < kb_num; i++) {
                        String io_name = Integer.toString(i);
                        // The size is packed with width in the low 16 bits and height above them:
                        // a 1920x1080 layout is stored as (1080<<16)|1920.
                        int wh = KBMode.getInt("IOWH" + io_name);
                        int w = wh & 0xffff;
                        int h = wh >> 16;
                        JSONArray midArray = KBMode.getJSONArray("IOGame" + io_name);
                        // 一个按键的pos
                        for (int j = 0; j < midArray.length(); j++) {
                            JSONObject keyJson = (JSONObject) midArray.opt(j);
                            Integer pos_num = keyJson.getInt("pos");
                            // Key positions use the same packing, x in the low 16 bits and y
                            // above.
                            int x = pos_num & 0xffff;
                            int y = pos_num >> 16;
                            // Each coordinate is scaled from the layout size to the target area: a
                            // key at (960,540) in a 1920x1080 layout with a 1344x756 target moves
                            // to (672,378) and is stored as (378<<16)|672.
                            pos_num = ((int) (height_real * ((float) y / h)) << 16)
                                    | ((int) (width_real * ((float) x / w))) ;
                            keyJson.put("pos", pos_num);
                            midArray.put(j, keyJson);
                        }
                        // 替换键值
                        KBMode.put("IOGame" + io_name, midArray);
                        // The size is replaced with the target size, so after the rewrite IOWH<i>
                        // and the key positions describe the same area.
                        KBMode.put("IOWH" + io_name, (height_real << 16) | width_real);
                    }
                    Jkb_root.put("KBMode", KBMode);
                    //写入json文件
                    try {
                        // Writes the whole tree as compact JSON; the file goes in the flashrtcs
                        // folder, which onCreate's mkdirs calls create as a parent of the log
                        // folder.
                        FileWriter filerwriter = new FileWriter(mKBfilePath);
                        BufferedWriter bufferedWriter = new BufferedWriter(filerwriter);
                        bufferedWriter.write(Jkb_root.toString());
                        bufferedWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Like all setters below, this does nothing while g_sp is null and uses commit, which writes
     * synchronously; createRtc reads these two values back through getLoginId and getPassWord.
     */
    public void setLogin(String  username, String passwd) {
        if(g_sp!=null){
            SharedPreferences.Editor editor = g_sp.edit();
            editor.putString("USER_NAME", username);
            editor.putString("PASSWORD", passwd);
            editor.commit();
        }
    }
    public void setComposePath(String CompsePath) {
        if(g_sp!=null){
            SharedPreferences.Editor editor = g_sp.edit();
            editor.putString("CompsePath", CompsePath);
            editor.commit();
        }
    }
    public void setVersion(String version) {
        if(g_sp!=null){
            SharedPreferences.Editor editor = g_sp.edit();
            editor.putString("version", version);
            editor.commit();
        }
    }
    public void setRandId(String randid) {
        if(g_sp!=null){
            SharedPreferences.Editor editor = g_sp.edit();
            editor.putString("randId", randid);
            editor.commit();
        }
    }
    /**
     * Stores the offset added to base_port, not the raw argument; see getPort and getServerId.
     */
    public void setPort(int port) {
        if(g_sp!=null){
            SharedPreferences.Editor editor = g_sp.edit();
            editor.putInt("port", base_port + port);
            editor.commit();
        }
    }
    public void setVipType(int ViPType) {
        if(g_sp!=null){
            SharedPreferences.Editor editor = g_sp.edit();
            editor.putInt("VipType", ViPType);
            editor.commit();
        }
    }
    public void setCodecType(int CodecType) {
        if(g_sp!=null){
            SharedPreferences.Editor editor = g_sp.edit();
            editor.putInt("CodecType", CodecType);
            editor.commit();
        }
    }
    public void setCamMode(int CamMode) {
        if(g_sp!=null){
            SharedPreferences.Editor editor = g_sp.edit();
            editor.putInt("CamMode", CamMode);
            editor.commit();
        }
    }
    public void setMVType(int MVType) {
        if(g_sp!=null){
            SharedPreferences.Editor editor = g_sp.edit();
            editor.putInt("MVType", MVType);
            editor.commit();
        }
    }
    /**
     * The field is updated even when g_sp is null, but getWorkMode overwrites it with the stored
     * value on its next call.
     */
    public void setWorkMode(int WorkMode) {
        mWorkMode = WorkMode;
        if(g_sp!=null){
            SharedPreferences.Editor editor = g_sp.edit();
            editor.putInt("WorkMode", WorkMode);
            editor.commit();
        }
    }
    public void setGameMode(int GameMode) {
        if(g_sp!=null){
            SharedPreferences.Editor editor = g_sp.edit();
            editor.putInt("GameMode", GameMode);
            editor.commit();
        }
    }
    public void setLandscap(int Landscap) {
        if(g_sp!=null){
            SharedPreferences.Editor editor = g_sp.edit();
            editor.putInt("Landscap", Landscap);
            editor.commit();
        }
    }
    public void setEPType(int EPType) {
        if(g_sp!=null){
            SharedPreferences.Editor editor = g_sp.edit();
            editor.putInt("EPType", EPType);
            editor.commit();
        }
    }
    public void setResolution(int resolution) {
        if(g_sp !=null ){
            SharedPreferences.Editor editor = g_sp.edit();
            editor.putInt("resolution", resolution);
            editor.commit();
        }
    }
    public void setQuility(int quility) {
        if(g_sp !=null ){
            SharedPreferences.Editor editor = g_sp.edit();
            editor.putInt("quility", quility);
            editor.commit();
        }
    }
    
    public void setUnAttended(int UnAttended) {
        if(g_sp !=null ){
            SharedPreferences.Editor editor = g_sp.edit();
            editor.putInt("UnAttended", UnAttended);
            editor.commit();
        }
    }
    
    public void setInterRecord(int InterRecord) {
        if(g_sp !=null ){
            SharedPreferences.Editor editor = g_sp.edit();
            editor.putInt("InterRecord", InterRecord);
            editor.commit();
        }
    }
    
    /**
     * Stored as a float, so it must be read with getFloat as getSplitLen does; reading it with
     * another type would throw ClassCastException.
     */
    public void setSplitLen(float SplitLen) {
        if(g_sp !=null){
            SharedPreferences.Editor editor = g_sp.edit();
            editor.putFloat("SplitLen", SplitLen);
            editor.commit();
        }
    }
    public void setAge(int age) {
        if(g_sp!=null){
            SharedPreferences.Editor editor = g_sp.edit();
            editor.putInt("age", age);
            editor.commit();
        }
    }
    public void setSex(int sex) {
        if(g_sp!=null){
            SharedPreferences.Editor editor = g_sp.edit();
            editor.putInt("sex", sex);
            editor.commit();
        }
    }
    /**
     * String getters return "" when g_sp is null or the key is missing.
     */
    public String getVersion(){
        String version = "";
        if(g_sp !=null)
            version = g_sp.getString("version", "");
        return version;
    }
    public String getLoginId(){
        String loginId = "";
        if(g_sp !=null)
            loginId = g_sp.getString("USER_NAME", "");
        return loginId;
    }
    public String getComposePath(){
        String CompsePath = "";
        if(g_sp !=null)
            CompsePath = g_sp.getString("CompsePath", "");
        return CompsePath;
    }
    public String getPassWord(){
        String passwd = "";
        if(g_sp !=null)
            passwd = g_sp.getString("PASSWORD", "");
        return passwd;
    }
    /**
     * When no id is stored, getString returns the "" default, and a new id in the range 0 to
     * 2^30-1 is drawn and saved, so later calls return the same id. When g_sp is null, "" is
     * returned and no id is made.
     */
    public String getRandId(){
        String randId = "";
        if(g_sp !=null){
            randId = g_sp.getString("randId", "");
            if(randId == "" || randId == null){
                Random rand = new Random();
                //生成随机数
                int ran = rand.nextInt(1024*1024*1024);
                randId = Integer.toString(ran);
                setRandId(randId);
            }
        }
        return randId;
    }
    public int getIOMode(){
        // Unlike the string getters, this and the other int getters do not check g_sp for null.
        mIOMode = g_sp.getInt("IOMode", 0);
        return mIOMode;
    }
    public int getChangeMode(){
        return g_sp.getInt("ChangeMode", 0);
    }
    /**
     * -1 marks "not stored": work mode 3 then gives 0 and any other mode gives 1, while a stored
     * value of 0 or more is returned as is.
     */
    public int getLandscap() {
        int Landscap = g_sp.getInt("Landscap", -1);
        if(Landscap < 0){
            if(getWorkMode() ==3){
                Landscap = 0;
            }else{
                Landscap = 1;
            }
        }
        return Landscap;
    }
    
    public int getEPType() {
        // Same -1 sentinel as getLandscap, with the opposite mapping: work mode 3 gives 1 and any
        // other mode gives 0.
        int epType = g_sp.getInt("EPType", -1);
        if(epType < 0){
            if(getWorkMode() ==3){
                epType = 1;
            }else{
                epType = 0;
            }
        }
        return epType;
    }
    
    public int getUnAttended() {
        return g_sp.getInt("UnAttended", 0);
    }
    
    public int getInterRecord() {
        return g_sp.getInt("InterRecord", 0);
    }
    
    public int getCamMode() {
        return g_sp.getInt("CamMode", 0);
    }
    
    public int getMVType() {
        return g_sp.getInt("MVType", 0);
    }
    
    public int getResolution() {
        return g_sp.getInt("resolution", 2);
    }
    
    public int getQuility() {
        return g_sp.getInt("quility", 1);
    }
    public float getSplitLen() {
        return g_sp.getFloat("SplitLen", 0.0f);
    }
    public int getVipType() {
        mVipType = g_sp.getInt("VipType", 0);
        return mVipType;
    }
    public int getCodecType() {
        return g_sp.getInt("CodecType", 0);
    }
    public int getAge() {
        return g_sp.getInt("age", 18);
    }
    public int getSex() {
        return g_sp.getInt("sex", 0);
    }
    public int getPort() {
        return g_sp.getInt("port", base_port);
    }
    /**
     * Reverses setPort: stored 10073 gives 3, and no stored port gives 0.
     */
    public int getServerId() {
        return g_sp.getInt("port", base_port)- base_port;
    }
    public int getGameMode() {
        return g_sp.getInt("GameMode", 4);
    }
    
    /**
     * Returns null when the layout file is missing, empty or malformed, which tells getIOList to
     * fall back; otherwise it returns the names IO0 to IO(n-1) followed by a placeholder entry.
     */
    public List<String> getIOListByJson(int def) {
        // 读取键鼠记录
        List<String> ioNameList = new ArrayList<>();
        // 1：读取json文件
        String json_str = readJson(mKBfilePath);
        if(!json_str.equals("")) {
            try {
                // 2：解析json文件
                JSONObject Jkb_root = new JSONObject(json_str);
                JSONObject Jkb_msg = Jkb_root.getJSONObject("KBMode");
                int kb_num = Jkb_msg.getInt("IONum");
                for (int i = 0; i < kb_num; i++) {
                    String name = Integer.toString(i);
                    String IOName = Jkb_msg.getString("IO" + name);
                    // Older layouts lack this key, so it is read only when has() finds it.
                    if (Jkb_msg.has("Landscape" + name)) {
                        // 旧版本键鼠没有此字段
                        int landscape = Jkb_msg.getInt("Landscape" + name);
                    }
                    ioNameList.add(IOName);
                }
                if (ioNameList.size() == 0) {
                    for (int i = 0; i < kb_num; i++) {
                        String IOName = Jkb_msg.getString("IO" + Integer.toString(i));
                        ioNameList.add(IOName);
                    }
                }
                // 最后一项添加一个新建游戏空栏位
                String IOName = "新建模式";
                ioNameList.add(IOName);
                return ioNameList;
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        return null;
    }
    
    /**
     * 获取IO列表
     * @param def 默认模式;
     * @return IO名称列表
     */
    public List<String> getIOList(int def) {
        List<String> IONamelist = new ArrayList<String>();
        // 先解析json文件
        List<String> jsonList = getIOListByJson(def);
        if (jsonList != null){
            return jsonList;
        }
        // The fallback reads IONum and IO<i> from preferences, with "" for a missing name. When
        // g_sp is null the list comes back empty, without the placeholder.
        if(g_sp!=null) {
            // 没有解析成功 ,再读取旧版本键鼠保存的配置
            int len = g_sp.getInt("IONum", 0);
            if(len > 0){
                for(int i=0;i<len;i++) {
                    String key = "IO" + Integer.toString(i);
                    String kVal = g_sp.getString(key, "");
                    IONamelist.add(kVal);
                }
            }
            // 最后一项添加一个新建游戏空栏位
            IONamelist.add("新建模式");
        }
        return IONamelist;
    }
    public int getWorkMode(){
        // Default 3, which also makes getLandscap default to 0 and getEPType default to 1.
        mWorkMode = g_sp.getInt("WorkMode", 3);
        return mWorkMode;
    }
    public String getServerIp() {
        // Returns the fixed fallback address when the server_ip_text key is not stored.
        return g_sp.getString("server_ip_text", "203.0.113.24");
    }
    
    /**
     * Reads one char at a time through the buffered reader using the platform default charset. Any
     * IOException, including a missing file, returns "", which every caller treats as "no file".
     */
    public String readJson(String path) {
        String json_tmp = "";
        File file = new File(path);
        try {
            FileReader reader = new FileReader(file);
            BufferedReader br = new BufferedReader(reader);
            StringBuilder sb=new StringBuilder();
            while(true){
                int content = br.read();
                //当content=-1时，文件读取完毕
                if (content == -1) {
                    break;
                }
                sb.append((char) content);
            }
            reader.close();
            br.close();
            json_tmp = sb.toString();
        }catch (IOException e) {
        }
        return json_tmp;
    }
    
    /**
     * A null context falls back to the application context. The external cache is used when
     * storage is mounted or not removable; otherwise the internal cache is used.
     */
    public String getDiskCacheDir(Context context) {
        if(context == null)
            context = this.getApplicationContext();
        String cachePath = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }
    
    /**
     * Same choice as getDiskCacheDir, but between the external and internal files folders.
     */
    public String getDiskFilesDir(Context context) {
        if(context == null)
            context = this.getApplicationContext();
        String cachePath = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalFilesDir(null).getPath();
        } else {
            cachePath = context.getFilesDir().getPath();
        }
        return cachePath;
    }
    
    /**
     * An empty name gives null; otherwise the result is "<files dir>/<name>", for example
     * ".../a.json" for "a.json".
     */
    public String getModeFilesDir(String filename) {
        if(!filename.equals("")) {
            String file_dir = getDiskFilesDir(null);
            file_dir = file_dir + "/";
            file_dir = file_dir + filename;
            return file_dir;
        }
        return null;
    }
    
    public void AddProgram(String name, int resource) {
        Context ctx = getApplicationContext();
        String DATA_PACKAGE = ctx.getFilesDir().getPath();
        String path = getDiskFilesDir(ctx);
    }
    /** 获取设备的 AndroidID，设备重置后无法保证不变
     * SDK >= 29 读取 ANDROID_ID，设备重置后无法保证不变
     *
     * @return ANDROID_ID
     */
    private String getAndroidId() {
            // Android 10 及以上统一采用 ANDROID_ID
       String  android_id  =  Settings.Secure.getString(getContentResolver(),
                                 Settings.Secure.ANDROID_ID);
       return android_id;
    }
    /**
     * 根据 SDK 的版本来确定获取 MAC 地址的逻辑
     *
     * @return 返回 MAC 地址
     */
    public String getWifiMacAddress(Context context) {
        // Returns the ANDROID_ID on Android 10 and later, the wlan0 hardware address on Android 6
        // to 9, and the WifiManager address on older versions. Callers must handle null (location
        // permission missing), "" (nothing found) and non-MAC ids.
        String mac = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return getAndroidId();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // SDK >= 23 读取 wlan0 地址
                test_log("getWifiMacAddress: wlan0");
                Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
                while (networkInterfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = networkInterfaces.nextElement();
                    // 对所有网络接口进行遍历, 名字为 "wlan0" 即可
                    if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
                        byte[] mbytes = networkInterface.getHardwareAddress();
                        if (mbytes != null) {
                            StringBuilder buf = new StringBuilder();
                            for (byte b : mbytes) {
                                // Each byte is written as two uppercase hex digits followed by a
                                // colon, and the last colon is then removed: bytes 0x0A and 0xAB
                                // give "0A:AB".
                                buf.append(String.format("%02X:", b));
                            }
                            if (buf.length() > 0) {
                                buf.deleteCharAt(buf.length() - 1);
                            }
                            mac = buf.toString();
                        }
                        // The search stops at the first wlan0 interface, even when it reports no
                        // hardware address.
                        break;
                    }
                }

            } else {
                WifiManager wifiMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                if(wifiMgr != null) {
                    WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                    if(wifiInfo!=null) {
                        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                            return null;
                        }
                        mac = wifiInfo.getMacAddress();
                    }else{
                        test_log("getWifiMacAddress: wifiInfo=null");
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return mac;
    }
    /**
     * 兼容低版本
     */
    public String getMacAddress() {
        /**
         * 如果不加android.permission.ACCESS_WIFI_STATE，会返回NULL
         */
        String macAddress = null;
        // Returns null when there is no WifiManager or the location permission is not granted.
        WifiManager wifiMgr = (WifiManager)this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = null;
        if(wifiMgr == null) {
            return macAddress;
        }else{
            wifiInfo = wifiMgr.getConnectionInfo();
        }
        // When Wi-Fi is off, it is switched on and straight back off, so it ends up off again.
        if(!wifiMgr.isWifiEnabled()){
            wifiMgr.setWifiEnabled(true);
            wifiMgr.setWifiEnabled(false);
        }
        if (null != wifiInfo) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            macAddress = wifiInfo.getMacAddress();
        }
        return macAddress;
    }
    
    /**
     *是否支持5GHz WIFI
     */
    public static boolean is5GHz(String name, Context context) {
        WifiManager wifMan = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(wifMan==null)
            return false;
        WifiInfo wifInf = wifMan.getConnectionInfo();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int f = wifInf.getFrequency();
            if (f > 4900 && f < 5900) {
                // Within 5GHz Range
                return true;
            } else {
                return false;
            }
        }else{
            // For pre-lollipop devices
            String networkSSID = name;
            String ssid = networkSSID.toUpperCase();
            if(ssid.endsWith("5G")) {
                // WIFI is 5 GHz
                return true;
            }else{
                // WIFI is not 5 GHz
                return false;
            }
        }
    }
    
    /**
     * Picks the method by active network type: mobile takes the first non-loopback IPv4 address on
     * any interface, Wi-Fi converts WifiManager's int, and Ethernet searches only the interface
     * displayed as eth0. Any other type, no connection or no match returns null.
     */
    public static String getIPAddress(Context context){
        NetworkInfo info = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if(info!=null&&info.isConnected()){
            if(info.getType()== ConnectivityManager.TYPE_MOBILE){
                try{
                    Enumeration<NetworkInterface>eni=NetworkInterface.getNetworkInterfaces();
                    while(eni.hasMoreElements()){
                        NetworkInterface nif=eni.nextElement();
                        Enumeration<InetAddress>eia=nif.getInetAddresses();
                        while(eia.hasMoreElements()){
                            InetAddress ia=eia.nextElement();
                            if(!ia.isLoopbackAddress()&&(ia instanceof Inet4Address))
                                return ia.getHostAddress();
                        }
                    }
                }catch(SocketException e){
                    e.printStackTrace();
                }
            }else if(info.getType()== ConnectivityManager.TYPE_WIFI){
                WifiManager wifiManager =(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
                return intIP2StringIP(ipAddress);
            }else if(info.getType()== ConnectivityManager.TYPE_ETHERNET) {
                try {
                    Enumeration<NetworkInterface> eni = NetworkInterface.getNetworkInterfaces();
                    while (eni.hasMoreElements()) {
                        NetworkInterface nic = eni.nextElement();
                        String name = nic.getDisplayName();
                        Log.i("tag","网络名字" + name);
                        if(name.equals("eth0")){
                            Enumeration<InetAddress> eia = nic.getInetAddresses();
                            while (eia.hasMoreElements()) {
                                InetAddress ia = eia.nextElement();
                                if (!ia.isLoopbackAddress() && (ia instanceof Inet4Address)) {
                                    Log.i("tag",ia.getHostAddress() + "   ");
                                    return ia.getHostAddress();
                                }
                            }
                        }
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
    public static String intIP2StringIP(int ip){
        return (ip & 0xFF)+"."+((ip>>8)&0xFF)+"."+((ip>>16)&0xFF)+"."+(ip >>24&0xFF);
    }
    @Override
    // 回调函数，系统 在变低内存时回调。 供所有组件使用
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }
    @Override
    // 回调函数，系统内存不足时回调
    public void onLowMemory() {
        super.onLowMemory();
    }
    @Override
    //回调函数，此函数在模拟环境下被调用，在真实机器运行中不会被调用
    public void onTerminate() {
        super.onTerminate();
    }
    /**
     * test task
     */
    public class TaskProcess implements Runnable {
        private int count = 21;
        private int runflag;
        private String name;
        /**
         * Volatile so that SetStatus from another thread is seen by the polling loop. 1 means
         * streaming has not started, 2 means it has, and any negative value ends the loop after
         * the current pass.
         */
        public volatile int status;
        
        public TaskProcess(String name) {
            this.name = name;
            // Starting at 1 makes the first pass that sees engine state 2 or more start streaming.
            status = 1;
        }
        public void SetStatus(int sta){
            status = sta;
        }
        @Override
        public void run(){
            // Polls the static engine once a second and needs rtc to be non-null. From state 2 it
            // logs the session list; from state 40 it also sends a key-down/key-up message pair
            // and an 8-byte data message on every pass.
            do {
                try {
                    Thread.sleep(1000);
                    int state = rtc.GetState();
                    System.out.printf("state is: %d", state);
                    Log.e(TAG, "state is: "+state);
                    if(state>=2){
                        String sl = rtc.GetSessionList();
                        System.out.printf("sessionList= %s",sl);
                        Log.e(TAG, "sessionList= "+sl);
                    }
                    if(state>=2 && status == 1) {
                        Log.e(TAG, "shareId= "+(12));
                        rtc.SetShareId(12);
                        rtc.StartStreaming();
                        // Moving to 2 keeps SetShareId and StartStreaming from running again on
                        // later passes.
                        status = 2;
                    }
                    if(state>=40) {
                        String msg = "{\"IOEvent\":{\"key\":\"1\", \"event\":\"down\"}}";
                        rtc.SendMessage(msg);
                        rtc.SendMessage("{\"IOEvent\":{\"key\":\"1\", \"event\":\"up\"}}");
                    }if(state>=40){
                        byte[] data = {'d', 'a', 't', 'a', 'c', 'h', 'a', 'n',};
                        rtc.SendMessageData(data);
                    }
                    count++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt during the sleep ends the thread at once, whatever the value of
                    // status.
                    return;
                }
            } while (status >= 0);
        }
    }
}
