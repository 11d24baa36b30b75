package com.ralvavan.utils.widgets.video;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

/**
 * A view that plays a video, with the calls of Android's VideoView.
 */
public interface InterfaceVideo {

    /**
     * @return the view to add to a layout
     */
    View getView();

    /**
     * Sets what is told when the video is ready; it is given the video's MediaPlayer.
     */
    void setOnPreparedListener(MediaPlayer.OnPreparedListener listener);

    void setOnCompletionListener(MediaPlayer.OnCompletionListener listener);

    void setOnErrorListener(MediaPlayer.OnErrorListener listener);

    /**
     * Opens the video (a file path or an address) and prepares it.
     */
    void setVideoURI(Uri uri);

    Uri getUri();

    void start();

    void pause();

    /**
     * Stops the video and frees its player.
     */
    void stopPlayback();

    /**
     * Frees the player, keeping the video so that resume opens it again.
     */
    void suspend();

    /**
     * Opens again the video kept by suspend.
     */
    void resume();

    boolean isPlaying();

    int getCurrentPosition();

    int getDuration();

    /**
     * msec counts milliseconds from the start of the video.
     */
    void seekTo(int msec);

    /**
     * Returns 0 to 100: how much of the video is buffered.
     */
    int getBufferPercentage();

    /**
     * Tells whether a seek is running (false once it completed).
     */
    void changeSeekState(boolean seeking);

    /**
     * Puts the view's surface over the window, or back under it, where the view has one.
     */
    void setZOrderOnTop(boolean onTop);
}
