/*
 * Wraps a MediaPlayer behind InterfaceVideo and draws its frames on this TextureView's surface.
 * setVideoURI and resume both go through openVideo, which drops any earlier player, builds a new
 * one, wires listeners that update the shared fields (prepared, seeking, bufferPercent) and
 * prepares it asynchronously. Calls made before preparation finishes are recorded in
 * startWhenPrepared and seekWhenPrepared and replayed in onPrepared. The surface callbacks attach
 * the surface whether it appears before or after the player. suspend releases the player but keeps
 * the URI and startWhenPrepared, so a later resume reopens the video and, if start had been asked
 * for, plays it once prepared.
 */
package com.ralvavan.utils.widgets.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

/**
 * A video view made of a TextureView and a MediaPlayer. The player is prepared as soon as the
 * video is set and draws on the view's surface once the surface exists.
 */
public class VideoTextureViewImpl extends TextureView implements InterfaceVideo, TextureView.SurfaceTextureListener {

    /**
     * Exists from openVideo until release; calls outside the listeners check prepared first, and
     * prepared is only true while this player exists.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Wraps the TextureView's texture; null until onSurfaceTextureAvailable and again after
     * onSurfaceTextureDestroyed.
     */
    private Surface surface;
    private Uri uri;
    private boolean prepared;
    /**
     * The play state wanted by the caller: set by start, cleared by pause, stopPlayback and a new
     * URI, and kept across suspend and resume.
     */
    private boolean startWhenPrepared;
    /**
     * Position in ms to seek to once prepared; 0 means no pending seek, so a pending seek to 0 is
     * not replayed.
     */
    private int seekWhenPrepared;
    private boolean seeking;
    /**
     * The position last asked of the player, reported by getCurrentPosition while seeking is true.
     */
    private int seekTarget;
    private int bufferPercent;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;

    public VideoTextureViewImpl(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setVideoURI(Uri uri) {
        this.uri = uri;
        // Pending seek and start are cleared before opening, so they never carry over from the
        // previous video.
        seekWhenPrepared = 0;
        startWhenPrepared = false;
        openVideo();
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    private void openVideo() {
        // Releasing first lets resume and a second setVideoURI drop the earlier player before a
        // new one is made.
        release();
        if (uri == null) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Set before the caller's listener runs, so that listener can already query the
                // duration or call seekTo and start directly.
                prepared = true;
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
                // The seek is issued before start, so playback begins at the pending position.
                if (seekWhenPrepared != 0) {
                    seekTo(seekWhenPrepared);
                }
                if (startWhenPrepared) {
                    start();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                prepared = false;
                // Returning true tells MediaPlayer the error is handled, so it does not go on to
                // call the completion listener; with no listener set, true is returned.
                return errorListener == null || errorListener.onError(mp, what, extra);
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferPercent = percent;
            }
        });
        // A listener set on the player later (given to onPrepared) calls changeSeekState instead.
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                seeking = false;
            }
        });
        try {
            mediaPlayer.setDataSource(getContext(), uri);
            // With no surface yet, the player is prepared without one and gets it later in
            // onSurfaceTextureAvailable.
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // The player stays allocated but never prepared, so the control methods keep ignoring
            // it until the next openVideo.
            Log.w("VideoTextureViewImpl", "cannot open " + uri, e);
            if (errorListener != null) {
                errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            // reset stops any playback before release frees the native player.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        seeking = false;
        bufferPercent = 0;
    }

    @Override
    public void start() {
        if (prepared) {
            mediaPlayer.start();
        }
        // Recorded even when not yet prepared, so onPrepared starts playback later.
        startWhenPrepared = true;
    }

    @Override
    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        startWhenPrepared = false;
    }

    @Override
    public void stopPlayback() {
        release();
        // Unlike suspend, this also forgets the start request, so a later resume prepares the
        // video without playing it.
        startWhenPrepared = false;
    }

    @Override
    public void suspend() {
        release();
    }

    @Override
    public void resume() {
        openVideo();
    }

    @Override
    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        if (!prepared) {
            // Before preparation this reports the pending seek, or 0 if there is none.
            return seekWhenPrepared;
        }
        // While a seek runs, the player may still tell the old position.
        return seeking ? seekTarget : mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        // -1 stands for an unknown duration until the player is prepared.
        return prepared ? mediaPlayer.getDuration() : -1;
    }

    @Override
    public void seekTo(int msec) {
        if (prepared) {
            seeking = true;
            seekTarget = msec;
            mediaPlayer.seekTo(msec);
            // A seek issued on a prepared player replaces any pending one.
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    @Override
    public int getBufferPercentage() {
        return prepared ? bufferPercent : 0;
    }

    @Override
    public void changeSeekState(boolean seeking) {
        // Lets a seek-complete listener set on the player elsewhere clear the flag that the
        // listener in openVideo no longer receives.
        this.seeking = seeking;
    }

    /**
     * Does nothing: a TextureView draws in the window like any view.
     */
    @Override
    public void setZOrderOnTop(boolean onTop) {
    }

    /**
     * Ignores the background: a TextureView draws none (and refuses one from Android 7 on).
     */
    @Override
    @SuppressWarnings("deprecation")
    public void setBackgroundDrawable(Drawable background) {
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The player may not exist yet; openVideo attaches this surface when it does.
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            // The player is detached before the surface is released, and returning true lets the
            // TextureView release the SurfaceTexture itself.
            mediaPlayer.setSurface(null);
        }
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
