/*
 * Plays a looping sound, from a raw resource or a URL, while the notification stream is held at
 * its maximum volume. Either constructor saves the current notification level and raises the
 * stream before building the player. start rewinds and loops, stop pauses, and destroy stops and
 * releases the player and writes the saved level back. If the player can't be built, mPlayer is
 * null, so start, stop and destroy do nothing, and destroy then leaves the notification volume as
 * set.
 */
package com.garmerex.gdpc.lib;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

public class Alarm {
    private final Context mContext;
    private MediaPlayer mPlayer;
    private boolean mPlaying = false;
    private int tempVolume;

    public Alarm(Context c, int resource) {
        mContext = c;
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // The earlier level is kept before the notification stream is forced to maximum, so
        // destroy can restore it.
        tempVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,  audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), 0 );
        try {
            mPlayer = MediaPlayer.create(mContext, resource);
        } catch (Exception e) { e.printStackTrace(); }
    }

    public Alarm(Context c, String url) {
        mContext = c;
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        tempVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,  audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), 0 );
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(mContext, Uri.parse(url));
            // prepare is synchronous, so the constructor blocks until the source is ready; on
            // failure the half-built player is released and dropped.
            mPlayer.prepare();

        } catch (Exception e) { e.printStackTrace(); mPlayer.release(); mPlayer = null; }
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /**
     * Replaces the level destroy will restore and applies it to the notification stream at once;
     * flag 0 shows no volume UI.
     */
    public void setTempVolume(int level){
        tempVolume = level;
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, tempVolume, 0 );

    }
    public void togglePlay() {
        // Relies on mPlaying rather than the player's own state, so it reflects the last start or
        // stop called here.
        if (mPlaying) {
            stop();
        } else {
            start();
        }
    }
    public void start() {
        if (mPlayer != null) {
            mPlaying = true;
            mPlayer.setVolume(1f, 1f);
            // Rewinding each time makes a restart after stop play from the beginning instead of
            // resuming where the pause left off.
            mPlayer.seekTo(0);
            mPlayer.start();
            mPlayer.setLooping(true);
        }
    }

    public void stop() {
        if (mPlayer != null) {
            mPlaying = false;
            // pause keeps the player prepared, so a later start can seek and play again; only
            // destroy stops and releases it.
            mPlayer.pause();
        }
    }

    public void destroy() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            // The saved level is written back to the notification stream that was changed.
            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,  tempVolume, 0 );
        }
    }


}
