/*
 * Plays one audio file at a time through a single shared MediaPlayer and reports start and end
 * through a callback. play works as a toggle: passing the path that is already playing stops it,
 * and any other path releases the previous player before the new one starts. currentPath, player
 * and callback are shared state. The completion listener clears the path and the callback, and
 * release reports playback that did not finish to the stored callback with false.
 */
package com.rendaro.nethospital.helper;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import java.io.IOException;

public class AudioPlayer {

    public interface PlayCallback {
        void onPlayStart();

        void onPlayFinished(boolean hasPlay);
    }

    private static AudioPlayer instance = null;

    private MediaPlayer player;

    private String currentPath;

    private PlayCallback callback;

    private AudioPlayer() {
    }

    public static AudioPlayer getInstance() {
        if (instance == null)
            synchronized (AudioPlayer.class) {
                if (instance == null)
                    instance = new AudioPlayer();
            }
        return instance;
    }

    /**
     * If the path is the same, the stored callback gets onPlayFinished(true) and is cleared before
     * release. This stops release from also reporting false. For example, playing the same voice
     * message twice stops it.
     */
    public void play(String path, final PlayCallback listener) {
        if (TextUtils.equals(currentPath, path)) {
            if (callback != null) {
                callback.onPlayFinished(true);
                callback = null;
            }
            release();
        } else {
            release();
            player = new MediaPlayer();

            // Resets the player on an error. Returning false lets MediaPlayer go on to call the
            // completion listener.
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    player.reset();
                    return false;
                }
            });
            // Set before the try block so that release, called in each catch block, has a callback
            // to report to.
            callback = listener;
            currentPath = path;
            try {
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Clears the path so that playing the same file again starts it instead of
                        // being taken as a stop.
                        currentPath = null;
                        callback = null;
                        listener.onPlayFinished(true);
                    }
                });
                player.setDataSource(path);
                // Prepares synchronously on the calling thread. On any exception onPlayStart is
                // skipped, and the player is released, reporting finished(false).
                player.prepare();
                player.start();
                listener.onPlayStart();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                release();
            } catch (SecurityException e) {
                e.printStackTrace();
                release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                release();
            } catch (IOException e) {
                e.printStackTrace();
                release();
            }
        }
    }

    /**
     * Clears currentPath even when there is no player. The callback is not cleared here, and
     * onPlayFinished(false) fires only when a player was actually released.
     */
    public void release() {
        currentPath = null;
        if (player != null) {
            player.release();
            player = null;
            if (callback != null)
                callback.onPlayFinished(false);
        }
    }

}
