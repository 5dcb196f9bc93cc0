/*
 * Records stereo 16-bit PCM at 48 kHz from the microphone and hands each filled buffer to
 * MyApplication.rtc.RecorderData. startRecord creates a HandlerThread and posts the blocking
 * startRecording loop to it. After each read, the loop calls audio_realtime_play, which sleeps
 * whenever the counted audio runs ahead of the clock. stopRecording clears the volatile flag,
 * quits the thread, and stops and releases the recorder. The constructor prepares the
 * flashrtcs/flashrtc_audiocap folder under MyApplication.SDPATH, where the loop opens
 * audio_record.pcm.
 */
package org.zenvenix;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioRecorder {
	// 音频采样率，采样频率为 48kHz
	private static final int SAMPLE_RATE = 48000;
	// 音频通道数，双声道为 STEREO
	private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_STEREO; 
	// 音频采样格式，16 位 PCM
	private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	// 缓冲区大小
	private static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);
	/**
	 * BUFFER_SIZE is in bytes, and a stereo 16-bit frame takes 2 channels × 2 bytes, so shifting
	 * right by 2 gives frames per buffer. For example, if getMinBufferSize returned 3840 bytes,
	 * that gives 960 frames, or 20 ms at 48 kHz.
	 */
	private static final int FRAME_SIZE = BUFFER_SIZE >> 2;
	public static MyApplication myapp = null;
	private static String mAudioFolderPath = null;
	public static String SDPATH = null;
	private static Context mContext = null;
	private AudioRecord audioRecord;
	private volatile boolean isRecording = false;
	private HandlerThread mAudioHandlerThread = null;
	private Handler mAudioHandler = null;
	/**
	 * Pacing state for audio_realtime_play: the time of the first paced buffer, the start of the
	 * current 10-second log window, the frames counted so far, and the last measured rate.
	 */
	private long mStartAudioCaptureTime = 0;
	private long mAudioTime0 = 0;
	private long mSumSamples = 0;
	private int mLastSampleRate = 0;

	
	public AudioRecorder(Context context) {
		mContext = context;
		myapp = (MyApplication)mContext.getApplicationContext();
		AudioRecorder.SDPATH = MyApplication.SDPATH;
		mAudioFolderPath = AudioRecorder.SDPATH + "/flashrtcs";
        File folder = new File(mAudioFolderPath);
        // mkdir creates a single level, which is why the parent folder is made before its
        // subfolder.
        if (!folder.exists() || !folder.isDirectory()) {
        	folder.mkdir();
        }
        
        mAudioFolderPath = AudioRecorder.SDPATH + "/flashrtcs/flashrtc_audiocap";
        folder = new File(mAudioFolderPath);
        if (!folder.exists() || !folder.isDirectory()) {
        	folder.mkdir();
        }
	}
	

    public void startRecording() {
    	final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);
    	audioRecord = new AudioRecord(
    			MediaRecorder.AudioSource.MIC,
    			SAMPLE_RATE,
    			CHANNEL_CONFIG,
    			AUDIO_FORMAT,
    			bufferSize);

    	byte[] buffer = new byte[bufferSize];
    	audioRecord.startRecording();
    	isRecording = true;

    	FileOutputStream fos = null;
    	try {
    		String audio_filepath = mAudioFolderPath + "/audio_record.pcm";
    		fos = new FileOutputStream(audio_filepath);

    		// Each pass adds FRAME_SIZE frames to the pacing count, whether or not the read
    		// returned data.
    		while (isRecording) {
    			int bytesRead = audioRecord.read(buffer, 0, bufferSize);
                if (bytesRead > 0) {
                	MyApplication.rtc.RecorderData(buffer);
                }
                
                // 模拟音频呈现
                audio_realtime_play(FRAME_SIZE);
            }

    		fos.close();
    	} catch (IOException e) {
    		MyApplication.test_log("startRecording: e=" + e.toString());
    	} finally {
    		if (fos != null) {
    			try {
    				fos.close();
    			} catch (IOException e) {
    				MyApplication.test_log("startRecording: closing output stream: e=" + e.toString());
    			}
    		}
    	}

    }
    
    // 模拟音频呈现
    private int audio_realtime_play(int samples)
    {
    	long audioTime1 = SystemClock.uptimeMillis();
    	if (mStartAudioCaptureTime == 0) {
        	mStartAudioCaptureTime = audioTime1;
        	mAudioTime0 = audioTime1;
        }
        int deltaTime = (int)(audioTime1 - mAudioTime0);
        // Every 10 s the average rate is logged as the frames counted before this buffer, times
        // 1000, divided by the elapsed ms. For example, 480000 frames over 10000 ms logs 48000.
        if (deltaTime > 10000) {
        	int prevSampleRate = (int)(mSumSamples * 1000 / (audioTime1 - mStartAudioCaptureTime));
        	MyApplication.test_log("audio_realtime_play: sampleRate=" + Integer.toString(prevSampleRate));
        	mAudioTime0 = audioTime1;
        	mLastSampleRate = prevSampleRate;
        }
        mSumSamples += samples;

        // Turns the counted frames into audio duration: 96000 frames gives 2000 ms. If only 1900
        // ms have elapsed, the thread sleeps 100 ms. On the first call the elapsed time is 0, so
        // there is no sleep.
        long audioMs = mSumSamples * 1000 / SAMPLE_RATE;
        
        /*
         * 计算从开始录制到当前点的实际经过时间
         */
        long deltaMs = audioTime1 - mStartAudioCaptureTime;
        if (deltaMs > 0) {
        	deltaTime = (int)(audioMs - deltaMs);
            if (deltaTime > 0) {
            	// 线程睡眠deltaTime毫秒
            	SystemClock.sleep(deltaTime);
            }
        }
        return 0;
    }


    // 开始录制
    public void startRecord() {
    	// 创建录制任务
    	startAudioWorkThread();    	
    	// startRecording blocks until isRecording is cleared, so it runs on its own thread. Each
    	// call starts a new thread, which stopRecording quits.
    	mAudioHandler.post(new Runnable() {
			@Override
			public void run() {
				startRecording();
			}
    	});
    }
    
    /**
     * Each call makes a new HandlerThread and overwrites both fields, so stopRecording quits only
     * the latest one.
     */
    private void startAudioWorkThread() {
    	mAudioHandlerThread = new HandlerThread("RecordHandlerThread");
    	mAudioHandlerThread.start();    		
    	mAudioHandler = new Handler(mAudioHandlerThread.getLooper());
    }


    public void stopRecording() {
        // Clearing the flag ends the read loop on the work thread, and the thread then quits.
        isRecording = false;
        mAudioHandlerThread.quit();
        audioRecord.stop();
        audioRecord.release();
    }
}
