package com.ralvavan.utils.media;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvavan.utils.R;

/**
 * A media control bar: a play / pause button, the caption, a seek bar (with the buffered part)
 * and the time, and a full-screen button when someone listens to it. It asks its player for the
 * state twice a second. While the player records, the time counts from the recording's start and
 * the bar shows the sound level. Unless it is always shown, it tells its inactivity listener (or
 * hides itself) a few seconds after it was last shown or touched.
 */
public class MediaControllerView extends LinearLayout {

    /**
     * The player the bar controls.
     */
    public interface MediaPlayerViewListener {
        void onMediaStarted();

        void onMediaPaused();

        int getMediaDuration();

        int getMediaCurrentPosition();

        int getMediaSignalValue();

        void seekMediaTo(int msec);

        boolean isMediaPlaying();

        boolean isMediaRecording();

        int getMediaBufferPercentage();

        /**
         * Plays when paused, pauses when playing (the play / pause button).
         */
        void toggleMedia();
    }

    /**
     * Told when the full-screen button is pressed.
     */
    public interface FullScreenListener {
        void gotoFullScreen();
    }

    /**
     * Told when the bar was left alone for a while.
     */
    public interface OnInactivityListener {
        void onTimeout(View source);
    }

    /**
     * Poll period in ms: the bar refreshes twice a second.
     */
    private static final int UPDATE_INTERVAL = 500;
    /**
     * Time in ms after the latest show before the inactivity task runs.
     */
    private static final int INACTIVITY_TIMEOUT = 3000;
    /**
     * Seek bar max while recording; getMediaSignalValue is shown against it.
     */
    private static final int MAX_AMPLITUDE = 32767;

    private final boolean liveStream;
    private final ImageButton playButton;
    private final TextView captionText;
    private final SeekBar seekBar;
    private final TextView timeText;
    private final Button fullScreenButton;
    private MediaPlayerViewListener mediaPlayer;
    private FullScreenListener fullScreenListener;
    private OnInactivityListener inactivityListener;
    private boolean alwaysShown;
    /**
     * Wall-clock ms; the elapsed recording time is measured against System.currentTimeMillis.
     */
    private long recorderBeginTime;

    private final Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            // Reposts itself only while a player is set, so setting null ends the loop after this
            // run.
            forceUpdate();
            if (mediaPlayer != null) {
                postDelayed(this, UPDATE_INTERVAL);
            }
        }
    };

    private final Runnable inactivityTask = new Runnable() {
        @Override
        public void run() {
            if (alwaysShown) {
                return;
            }
            if (inactivityListener != null) {
                inactivityListener.onTimeout(MediaControllerView.this);
            } else {
                // Without a listener the bar hides itself; INVISIBLE keeps its space in the
                // layout.
                setVisibility(INVISIBLE);
            }
        }
    };

    /**
     * @param liveStream true for a live stream, which has no seek bar
     */
    public MediaControllerView(Context context, boolean liveStream) {
        super(context);
        this.liveStream = liveStream;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Alpha 0x99 is 153 of 255, about 60% opaque, so the content behind stays visible.
        setBackgroundColor(0x99000000);

        playButton = new ImageButton(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setBackgroundColor(Color.TRANSPARENT);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A press counts as activity and restarts the inactivity delay.
                show();
                if (mediaPlayer != null) {
                    mediaPlayer.toggleMedia();
                    // Updates the icon now instead of waiting up to 500 ms for the next poll.
                    forceUpdate();
                }
            }
        });
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        captionText = new TextView(context);
        captionText.setTextColor(Color.WHITE);
        captionText.setSingleLine(true);
        captionText.setVisibility(GONE);
        addView(captionText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        seekBar = new SeekBar(context);
        // A live stream has no seek bar; forceUpdate also leaves progress and time alone for it.
        seekBar.setVisibility(liveStream ? GONE : VISIBLE);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags seek: progress set by forceUpdate has fromUser false, and while
                // recording the bar shows the level, not a position.
                if (fromUser && mediaPlayer != null && !mediaPlayer.isMediaRecording()) {
                    mediaPlayer.seekMediaTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Called at touch start and again at release, so the delay counts from the
                // release.
                show();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                show();
            }
        });
        // Zero width with weight 1: the seek bar takes all the space the other views leave.
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        timeText = new TextView(context);
        timeText.setTextColor(Color.WHITE);
        timeText.setPadding(8, 0, 8, 0);
        addView(timeText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        fullScreenButton = new Button(context);
        fullScreenButton.setText(R.string.media_controller_full_screen);
        fullScreenButton.setVisibility(GONE);
        fullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullScreenListener != null) {
                    fullScreenListener.gotoFullScreen();
                }
            }
        });
        addView(fullScreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * @param alwaysShown true to keep the bar shown, without inactivity timeout
     */
    public void setAlwaysShown(boolean alwaysShown) {
        this.alwaysShown = alwaysShown;
        // Drops a pending timeout; with alwaysShown false nothing is posted again until the next
        // show.
        removeCallbacks(inactivityTask);
    }

    /**
     * Sets the player the bar controls and polls, or null to leave it.
     */
    public void setMediaPlayer(MediaPlayerViewListener mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        // Removes a pending run first, so a repeated call never starts a second polling loop.
        removeCallbacks(updateTask);
        if (mediaPlayer != null) {
            post(updateTask);
        }
    }

    public void setFullScreenListener(FullScreenListener fullScreenListener) {
        this.fullScreenListener = fullScreenListener;
        // The button is shown only while a listener is set.
        fullScreenButton.setVisibility(fullScreenListener == null ? GONE : VISIBLE);
    }

    public void setOnInactivityListener(OnInactivityListener inactivityListener) {
        this.inactivityListener = inactivityListener;
    }

    /**
     * Shows the caption, or nothing for null.
     */
    public void setCaption(String caption) {
        captionText.setText(caption);
        // Empty text hides the caption as null does.
        captionText.setVisibility(caption == null || caption.length() == 0 ? GONE : VISIBLE);
    }

    /**
     * @param wallClockTime the recording's start (System.currentTimeMillis)
     */
    public void setRecorderBeginTime(long wallClockTime) {
        recorderBeginTime = wallClockTime;
    }

    /**
     * @return the player's position (ms), or the bar's when there is no player
     */
    public int getMSecondsProgress() {
        // Without a player, the last progress the bar holds is returned.
        return mediaPlayer != null ? mediaPlayer.getMediaCurrentPosition() : seekBar.getProgress();
    }

    /**
     * Refreshes the bar and starts the inactivity delay again.
     */
    public void show() {
        forceUpdate();
        removeCallbacks(inactivityTask);
        if (!alwaysShown) {
            // Each show replaces the pending timeout, so it fires 3000 ms after the latest show.
            postDelayed(inactivityTask, INACTIVITY_TIMEOUT);
        }
    }

    /**
     * Shows the player's state now.
     */
    public void forceUpdate() {
        if (mediaPlayer == null) {
            return;
        }
        // Recording shows the pause icon too.
        playButton.setImageResource(mediaPlayer.isMediaPlaying() || mediaPlayer.isMediaRecording()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        if (mediaPlayer.isMediaRecording()) {
            seekBar.setMax(MAX_AMPLITUDE);
            seekBar.setProgress(mediaPlayer.getMediaSignalValue());
            seekBar.setSecondaryProgress(0);
            // Elapsed time since setRecorderBeginTime, which must be set before recording; left at
            // 0 it counts from the epoch.
            timeText.setText(format(System.currentTimeMillis() - recorderBeginTime));
        } else if (!liveStream) {
            // A negative duration becomes 0, so the bar's max is never negative.
            int duration = Math.max(0, mediaPlayer.getMediaDuration());
            seekBar.setMax(duration);
            seekBar.setProgress(mediaPlayer.getMediaCurrentPosition());
            // Buffered part in ms, e.g. 60000 ms at 50% gives 30000; the product stays within int
            // only up to about 21,474,836 ms.
            seekBar.setSecondaryProgress(duration * mediaPlayer.getMediaBufferPercentage() / 100);
            timeText.setText(format(mediaPlayer.getMediaCurrentPosition()) + " / " + format(duration));
        }
    }

    private static String format(long msec) {
        // Whole seconds, with minutes unbounded: 3725000 ms gives "62:05"; Locale.US keeps ASCII
        // digits in any device locale.
        long seconds = msec / 1000;
        return String.format(java.util.Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops both loops so a detached view leaves no pending callbacks.
        removeCallbacks(updateTask);
        removeCallbacks(inactivityTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts polling on reattach, removing first so only one loop runs.
        removeCallbacks(updateTask);
        if (mediaPlayer != null) {
            post(updateTask);
        }
    }
}
