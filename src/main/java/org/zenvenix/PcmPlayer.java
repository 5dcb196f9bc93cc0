package org.zenvenix;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Streams 16-bit stereo PCM to the music stream. Playback starts in the constructor, so written
 * data sounds at once.
 */
public class PcmPlayer {
    private AudioTrack audioTrack;
    private int mMinBufferSize = 0;
    /**
     * Static, so the most recently constructed player sets it for every instance.
     */
    public static MyApplication myapp = null;

    public PcmPlayer(MyApplication myapp, int sampleRate, int channelNumber){
        PcmPlayer.myapp = myapp;
        int minBufferSize   =  AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        // If getMinBufferSize returns a negative error code, the log shows channelNumber instead.
        // This is the only use of channelNumber.
        int logBufferSize   = channelNumber;
        if(minBufferSize >=0) {
            logBufferSize = minBufferSize;
        }
        MyApplication.test_log("PcmPlayer: minBufferSize=" + Integer.toString(logBufferSize));
        // The track buffer always has this fixed size. The queried minimum is only logged.
        mMinBufferSize = 15392;
        MyApplication.test_log("PcmPlayer: 2: minBufferSize=" + Integer.toString(mMinBufferSize));
        audioTrack= new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, mMinBufferSize, AudioTrack.MODE_STREAM);
        audioTrack.play();
    }

    /**
     * Writes the first length bytes of data, and in stream mode blocks until they are queued.
     * length must not exceed data.length. After stop this does nothing.
     */
    public void play(byte[] data, int length) {
        if (audioTrack != null){
            audioTrack.write(data, 0, length);
        }
    }

    /**
     * Releases the track for good, so a new PcmPlayer is needed to play again. A second call does
     * nothing.
     */
    public void stop() {
        if (audioTrack != null){
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
    }
}
