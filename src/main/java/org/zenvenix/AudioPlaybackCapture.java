/*
 * Captures audio that other apps play with media usage through a MediaProjection, as mono 16-bit
 * PCM at 44.1 kHz, and writes the raw bytes to a file. startCapture builds the recorder and starts
 * a reader thread. stopCapture clears the shared volatile flag, stops and releases the recorder,
 * and stops the projection. Both methods use audioRecord and mediaProjection, so stopCapture only
 * works after startCapture has run.
 */
package org.zenvenix;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class AudioPlaybackCapture {
    private static final String TAG = "AudioPlaybackCapture";

    // 音频采样率，采样频率为 44.1kHz
    private static final int SAMPLE_RATE = 44100;
    // 音频通道数，单声道为 MONO，双声道为 STEREO
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    // 音频采样格式，16 位 PCM
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    // 缓冲区大小
    private static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);

    private MediaProjectionManager mediaProjectionManager;
    /**
     * Must hold a granted projection before startCapture runs, because the playback-capture
     * configuration builder is created from it.
     */
    private MediaProjection mediaProjection;
    private AudioRecord audioRecord;
    private volatile boolean isRecording = false;
    private Handler handler;

    public AudioPlaybackCapture(Context context) {
        mediaProjectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        handler = new Handler(Looper.getMainLooper());
    }

    public void startCapture(MediaProjection.Callback callback) {
        AudioPlaybackCaptureConfiguration config = new AudioPlaybackCaptureConfiguration.Builder(mediaProjection)
                .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                .build();

        AudioFormat audioFormat = new AudioFormat.Builder()
                .setEncoding(AUDIO_FORMAT)
                .setSampleRate(SAMPLE_RATE)
                .setChannelMask(CHANNEL_CONFIG)
                .build();

        // The playback capture config makes the recorder take audio played by other apps instead
        // of a microphone. This requires API 29 and the RECORD_AUDIO permission.
        audioRecord = new AudioRecord.Builder()
                .setAudioPlaybackCaptureConfig(config)
                .setAudioFormat(audioFormat)
                .setBufferSizeInBytes(BUFFER_SIZE)
                .build();

        // Each read fills at most BUFFER_SIZE bytes, which is BUFFER_SIZE / 2 mono 16-bit samples.
        final byte[] buffer = new byte[BUFFER_SIZE];

        audioRecord.startRecording();
        // The read loop started below runs on its own thread until stopCapture clears this flag.
        isRecording = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fos = null;
                try {
                    // The stream is opened without append, so each capture replaces the previous
                    // file.
                    fos = new FileOutputStream("/path/to/output/file.pcm");
                    while (isRecording) {
                        int bytesRead = audioRecord.read(buffer, 0, BUFFER_SIZE);
                        // Negative error codes, as after stopCapture, are not written.
                        if (bytesRead > 0) fos.write(buffer, 0, bytesRead);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Error writing audio data: " + e.getMessage());
                } finally {
                    // fos is still null if the file could not be opened, and then there is nothing
                    // to close.
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            Log.e(TAG, "Error closing output stream: " + e.getMessage());
                        }
                    }
                }
            }
        }).start();
    }

    public void stopCapture() {
        // The flag is cleared before the recorder is stopped and released, so the reader thread
        // exits after at most one more read.
        isRecording = false;
        audioRecord.stop();
        audioRecord.release();
        mediaProjection.stop();
    }
}
