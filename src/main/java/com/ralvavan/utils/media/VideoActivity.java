/*
 * Reads the intent's extras once in onCreate, builds a black frame with the video view and a bar
 * pinned to the bottom, and gives the bar this activity as its player. The bar polls the getters
 * below from creation, so they report 0 until onPrepared sets _prepared. onPrepared applies
 * looping, the start position and autoplay. A missing path, an error or the end of a non-looping
 * video all call backWithResult, which sets the result and finishes.
 */
package com.ralvavan.utils.media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.ralvavan.utils.widgets.video.InterfaceVideo;
import com.ralvavan.utils.widgets.video.VideoFactory;

/**
 * Plays a video full screen, under a media control bar. The intent gives the video
 * (ExtraFilePath), its caption (ExtraCaption), whether it loops (ExtraLoop), starts at once
 * (ExtraAutoPlay) and where (ExtraSeekTo, ms). Back, the video's end (unless it loops) and an
 * error close it through backWithResult.
 */
public class VideoActivity extends Activity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaControllerView.MediaPlayerViewListener {

    protected InterfaceVideo _videoView;
    private MediaControllerView _controller;
    private boolean _loop;
    private boolean _autoPlay;
    private int _seekTo;
    /**
     * Stays false until onPrepared runs, so the bar's polling never asks an unprepared view for
     * its duration or position.
     */
    private boolean _prepared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        _loop = intent.getBooleanExtra("ExtraLoop", false);
        _autoPlay = intent.getBooleanExtra("ExtraAutoPlay", false);
        // A value of 0, the default, means no seek, because onPrepared only seeks for values above
        // 0.
        _seekTo = intent.getIntExtra("ExtraSeekTo", 0);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        _videoView = VideoFactory.getAndroidVideoView(this);
        root.addView(_videoView.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        _controller = new MediaControllerView(this, false);
        // With this flag the bar never schedules its inactivity timeout, so it stays visible for
        // the whole video.
        _controller.setAlwaysShown(true);
        _controller.setCaption(intent.getStringExtra("ExtraCaption"));
        // This starts the bar's polling every 500 ms right away, well before the video is
        // prepared.
        _controller.setMediaPlayer(this);
        root.addView(_controller, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);

        // The listeners are set before the URI is given, so the prepare, completion or error that
        // follows it reaches this activity.
        _videoView.setOnPreparedListener(this);
        _videoView.setOnCompletionListener(this);
        _videoView.setOnErrorListener(this);
        String path = intent.getStringExtra("ExtraFilePath");
        if (path == null) {
            // With no path there is nothing to play, so the activity closes at once with
            // RESULT_CANCELED.
            backWithResult(true);
        } else {
            _videoView.setVideoURI(Uri.parse(path));
        }
    }

    @Override
    protected void onDestroy() {
        // Detaching the bar first stops its polling before playback is torn down.
        _controller.setMediaPlayer(null);
        _videoView.stopPlayback();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        backWithResult(false);
    }

    /**
     * Closes the activity; its result is OK unless there was an error.
     */
    protected void backWithResult(boolean hasError) {
        setResult(hasError ? RESULT_CANCELED : RESULT_OK);
        finish();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        _prepared = true;
        // Looping is set on the MediaPlayer itself; onCompletion also checks _loop, so a looping
        // video never closes the activity.
        mp.setLooping(_loop);
        if (_seekTo > 0) {
            _videoView.seekTo(_seekTo);
        }
        if (_autoPlay) {
            _videoView.start();
        }
        // Refreshes the bar now, so the duration appears at once instead of on the next 500 ms
        // poll.
        _controller.forceUpdate();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (!_loop) {
            backWithResult(false);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        backWithResult(true);
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion and finish a second time.
        return true;
    }

    @Override
    public void onMediaStarted() {
        _videoView.start();
    }

    @Override
    public void onMediaPaused() {
        _videoView.pause();
    }

    @Override
    public int getMediaDuration() {
        return _prepared ? _videoView.getDuration() : 0;
    }

    @Override
    public int getMediaCurrentPosition() {
        return _prepared ? _videoView.getCurrentPosition() : 0;
    }

    @Override
    public int getMediaSignalValue() {
        return 0;
    }

    @Override
    public void seekMediaTo(int msec) {
        _videoView.seekTo(msec);
    }

    @Override
    public boolean isMediaPlaying() {
        return _videoView.isPlaying();
    }

    @Override
    public boolean isMediaRecording() {
        return false;
    }

    @Override
    public int getMediaBufferPercentage() {
        return _videoView.getBufferPercentage();
    }

    @Override
    public void toggleMedia() {
        // The choice rests on the view's current state: a playing video is paused and anything
        // else is started.
        if (_videoView.isPlaying()) {
            onMediaPaused();
        } else {
            onMediaStarted();
        }
    }
}
