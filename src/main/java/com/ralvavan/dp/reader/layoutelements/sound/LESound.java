/*
 * Plays one sound through a MediaPlayer and records a replacement through a MediaRecorder, with a
 * 32 dip media controller bar pinned to the top of the element. Playback begins when startPlayback
 * posts a runnable that builds and prepares a player. onPlayerReady then applies any pending seek
 * and starts playing, either at once or after the description's auto-play delay. The play, pause,
 * seek and recording calls share the prepared, playbackStarted, seek and record-state flags kept
 * here. A finished recording is stored in the storage directory, and once it exists getSourceFile
 * returns it instead of the description's file, so stopping a recording reloads playback from it.
 */
package com.ralvavan.dp.reader.layoutelements.sound;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.storage.FileStorage;
import com.ralvavan.dp.reader.engine.EngineResources;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.events.ElementEvent;
import com.ralvavan.dp.reader.layoutelements.events.MediaEventHandler;
import com.ralvavan.dp.reader.layoutelements.EventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LESoundDescription;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.media.MediaControllerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Layout element that plays a sound and can record one, with a media controller bar on top.
 */
public class LESound extends LayoutElementMedia<LESoundDescription> implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener, MediaControllerView.MediaPlayerViewListener {

    /**
     * Recording states held in recordState. Only RECORDING counts as an active recording, and DONE
     * marks that a recording has been stopped.
     */
    private static final int RECORDSTATE_IDLE = 0;
    private static final int RECORDSTATE_RECORDING = 1;
    private static final int RECORDSTATE_DONE = 3;

    protected MediaPlayer mediaPlayer;
    protected MediaControllerView controller;

    /**
     * Set by pauseElement when it pauses a playing player, so that resumeElement restarts it. It
     * is cleared once restarted or by resetState.
     */
    protected boolean resumeOnStart;
    /**
     * True once the current player has reached onPlayerReady. The getters and seek calls check it
     * before touching the player, and resetState and onError clear it.
     */
    protected boolean prepared;
    /**
     * Set as soon as startPlayback's runnable begins building a player. playMedia uses it to
     * choose between resuming the existing player and building a new one.
     */
    protected boolean playbackStarted;
    /**
     * Position in milliseconds to seek to when the next player becomes ready; zero means start
     * from the beginning.
     */
    protected int     pendingSeekPosition;
    /**
     * False while a seek is in flight or the player reports buffering; seekMediaTo drops requests
     * until it is true again.
     */
    protected boolean seekReady;
    /**
     * Reset to true for each new player and cleared when the player reports that the stream cannot
     * seek.
     */
    protected boolean seekable;
    /**
     * Latest buffering percentage reported by the player, exposed only while prepared.
     */
    protected int     bufferPercent;

    protected MediaRecorder mediaRecorder;
    protected int     recordState;

    /**
     * Opened only for existing files inside the app's files directory, whose descriptor is handed
     * to the player; it is kept so unloadContent can close it.
     */
    protected FileInputStream sourceStream;

    /**
     * Public constructor.
     *
     * @param context Context.
     */
    public LESound(final Context context) {
        super(context);

        resetState();

        // The element is never shorter than the 32 dip controller bar, matching the minimum
        // enforced in setLayoutParams and updateLayout.
        setMinimumHeight(Pixels.convertDipsToPixels(context, 32));

        controller = new MediaControllerView(getContext(), false);
        controller.setAlwaysShown(true);
        // Registers this element, which implements MediaControllerView.MediaPlayerViewListener, as
        // the controller's player.
        controller.setMediaPlayer(this);
        controller.setVisibility(VISIBLE);

        this.addView(controller, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(context, 32), Gravity.TOP));
    }

    /**
     * Reset variables in their default state.
     */
    public void resetState() {
        resumeOnStart = false;
        prepared = false;
        playbackStarted = false;
        pendingSeekPosition = 0;
        recordState = RECORDSTATE_IDLE;

        setAllowedStart(false);
    }

    /**
     * Release the player.
     */
    public void releasePlayer() {
        if (null != mediaPlayer) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // An idle, initialized or failed player cannot stop; it is released all the same.
            }
            mediaPlayer.release();
            // Nulling the field lets startPlayback, startRecording and autoPlayRunnable see
            // through their null checks that no player exists.
            mediaPlayer = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The controller follows the element height only when the element is shorter than 32 dip.
        // For example, if 32 dip converts to 64 px, a 40 px element gives a 40 px controller,
        // while a 200 px element keeps a 64 px controller at the top.
        if (h < Pixels.convertDipsToPixels(getContext(), 32)) {
            controller.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h, Gravity.TOP));
            controller.invalidate();
        } else {
            controller.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(getContext(), 32), Gravity.TOP));
            controller.invalidate();
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Only explicit pixel heights are clamped, so negative values such as MATCH_PARENT and
        // WRAP_CONTENT pass through. With 32 dip at 64 px, a requested height of 40 becomes 64.
        // The passed params object is changed in place.
        if (params.height >= 0) {
            if (params.height < Pixels.convertDipsToPixels(getContext(), 32)) {
                params.height = Pixels.convertDipsToPixels(getContext(), 32);
            }
        }

        super.setLayoutParams(params);
    }

    /**
     * Update the size and position of the {@link LESound} from its frame.
     */
    @Override
    public void updateLayout() {
        // The cast requires the element to sit in a FrameLayout parent. The frame's origin becomes
        // the left and top margins.
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) getLayoutParams();
        p.width = (int) frame.size.width;
        // Height is clamped the same way as in setLayoutParams, so a 10 px frame still gets the 32
        // dip minimum.
        p.height = Math.max((int) frame.size.height, Pixels.convertDipsToPixels(getContext(), 32));
        p.setMargins((int) frame.origin.x, (int) frame.origin.y, 0, 0);
        requestLayout();
    }

    /**
     * Mark the content of the {@link LESound} as loaded.
     */
    @Override
    public void loadContent() {
        // Nothing is fetched here, because the player opens its source in startPlayback, so the
        // content is reported loaded at once.
        setLoadContentState(Status.LoadState.Loaded);
    }

    @Override
    public void cancelLoadContent() {
        /** Nothing to do*/
    }

    /**
     * Set the content when {@link LESound} appear on screen.
     */
    @Override
    public void onAppear() {
        // The controller is shown only for an existing local file, which may be the recording, or
        // for an http or ftp URL; otherwise it is hidden.
        if(new File(getSourceFile()).exists() || getSourceFile().startsWith("http://") || getSourceFile().startsWith("ftp://")) {
            controller.setAlwaysShown(true);
            controller.setVisibility(VISIBLE);
        } else {
            controller.setAlwaysShown(false);
            controller.setVisibility(INVISIBLE);
        }

        // The player is built with autoplay set, so onPlayerReady schedules the delayed start. The
        // started notification goes out before the player is ready because startPlayback only
        // posts its work.
        if(description.isAutoPlay()){
            startPlayback(getSourceFile(), true);
            notifyMediaStarted();
        }
    }

    /**
     * Pause playback and stop any running recording.
     */
    @Override
    public void onWillDisappear() {
        // Unlike pauseElement, neither the position nor resumeOnStart is recorded here.
        if(isMediaPlaying()){
            mediaPlayer.pause();
        }
        if(isMediaRecording()){
            stopRecording();
        }
    }

    /**
     * The {@link LESound} disappears from screen.
     * <p>
     * Release the channel and the player.
     * </p>
     */
    @Override
    public void onDisappear() {
        // Flags are reset before the player is released, so prepared is already false and the
        // prepared-guarded getters return defaults instead of touching a null player.
        releaseChannel(description.getChannel(), this);

	    resetState();

        releasePlayer();
    }

    /**
     * The {@link LESound} content can be removed from memory.
     */
    @Override
    public void onMemoryRelease() {
        /** Nothing to do*/
    }

    /**
     * Unload the sound content.
     */
    @Override
    public void unloadContent() {
        // Only the record state, the controller link and the descriptor stream are cleared; the
        // player itself is not released here.
        recordState = RECORDSTATE_IDLE;
        controller.setMediaPlayer(null);
        if(null != sourceStream) {
            try {
                sourceStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            sourceStream = null;
        }
    }

    /**
     * Pause playback, keeping its position, and stop any running recording.
     */
    @Override
    public void pauseElement() {
        super.pauseElement();

        // Cancels a delayed auto-play start that has not fired yet, so it cannot start playback
        // while the element is paused.
        removeCallbacks(autoPlayRunnable);

        if (isMediaPlaying()) {
            // Saving the position means that a player built later by startPlayback, before
            // resetState clears it, seeks back to it in onPlayerReady.
            pendingSeekPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
            resumeOnStart = true;
        }

        if (isMediaRecording()) {
            stopRecording();
        }
    }

    @Override
    public void resumeElement() {
        super.resumeElement();

        // Only a player that pauseElement itself paused is restarted; one paused by the user stays
        // paused.
        if (resumeOnStart) {
            mediaPlayer.start();
            resumeOnStart = false;
        }
    }

    /**
     * Create and prepare a new player for the given path.
     */
    public void startPlayback(final String path, final boolean autoplay) {
        // All work is posted to the handler, so the player is created and prepared only after this
        // call returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Each new player starts as seekable. playbackStarted is set before preparation so
                // playMedia resumes rather than rebuilding, and the catch clears it again on
                // failure.
                seekable = true;
                playbackStarted = true;

                LayoutElementMedia.acquireChannel(description.getChannel(), LESound.this);

                try {
                    // The previous player is stopped and released first, so an element holds one
                    // player at a time.
                    releasePlayer();
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            onPlayerReady(mp, autoplay);
                        }
                    });
                    mediaPlayer.setOnCompletionListener(LESound.this);
                    mediaPlayer.setOnErrorListener(LESound.this);
                    mediaPlayer.setLooping(description.isLoop());
                    controller.setCaption(description.getCaption());
                    sourceStream = null;
                    // Source selection: an http URL is passed as a string, a URI with a null path
                    // goes through the application context, an existing file under the app's files
                    // directory is passed by descriptor, and every other path is passed as a URI.
                    // For example, an ftp URL has a path but is no existing file, so it takes the
                    // last branch.
                    if(path.startsWith("http://")){
                        mediaPlayer.setDataSource(path);
                    } else {
                        Uri uriPath = Uri.parse(path);
                        if(uriPath.getPath() == null){
                            mediaPlayer.setDataSource(getContext().getApplicationContext(), uriPath);
                        } else {
                            File file = new File(path);
                            if (file.exists() && file.getAbsolutePath().startsWith(getContext().getFilesDir().getAbsolutePath())) {
                                sourceStream = new FileInputStream(file);
                                mediaPlayer.setDataSource(sourceStream.getFD());
                            } else {
                                mediaPlayer.setDataSource(getContext().getApplicationContext(), uriPath);
                            }
                        }
                    }
                    // Preparation is synchronous, so a bad source throws here and lands in the
                    // catch, which shows the error caption on the controller.
                    mediaPlayer.prepare();
                } catch (Exception e) {
                    controller.setCaption(getContext().getResources().getString(EngineResources.string.afdpreaderengine_cant_read_file));
                    controller.setAlwaysShown(false);
                    controller.setVisibility(VISIBLE);
                    controller.show();
                    playbackStarted = false;
                    recordState = RECORDSTATE_IDLE;
                    e.printStackTrace();
                    // The failure is routed through onError with zero codes, which resets the
                    // element on the UI thread.
                    onError(mediaPlayer, 0, 0);
                }
            }
        });
    }

    @Override
    public void updateImageRects(Constants.Rect imageDestinationRect, Constants.Rect imageVisibleRect) {
        /** Nothing to do*/
    }

    /**
     * Runs when the player is prepared. It registers the listeners that need a prepared player,
     * applies any pending seek and, when autoplay is set, starts playback.
     */
    public void onPlayerReady(MediaPlayer mp, boolean autoplay) {
        prepared = true;
        mp.setOnBufferingUpdateListener(this);
        mp.setOnSeekCompleteListener(this);
        mp.setOnInfoListener(this);
        mp.setLooping(description.isLoop());

        // A pending seek blocks further seeks until onSeekComplete. For example, seekMedia(12000)
        // before preparation makes the player seek to 12 seconds here.
        if (0 != pendingSeekPosition) {
            seekReady = false;
            mediaPlayer.seekTo(pendingSeekPosition);
        } else {
            seekReady = true;
        }

        if (autoplay) {
            // The channel may have been released since startPlayback acquired it, so it is taken
            // again before playing.
            if(!hasChannel(description.getChannel(), this)){
                acquireChannel(description.getChannel(), this);
            }

            // With description auto-play, the start is posted after the description's delay in
            // milliseconds. Otherwise an autoplay request from playMedia starts playing
            // immediately.
            if(description.isAutoPlay()){
                this.postDelayed(this.autoPlayRunnable, description.getAutoPlayDelay());
            } else {
                mediaPlayer.start();
            }

            if(description.isAutoPlay()){
                setLoadContentState(Status.LoadState.Loaded);
            }

        }

        // Refreshes the controller now that duration and position can be read.
        controller.forceUpdate();
    }

    /**
     * Both checks are needed because the delayed post may fire after the player was released or
     * the state was reset.
     */
    Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            if(null != mediaPlayer && prepared){
                mediaPlayer.start();
            }
        }
    };

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        boolean result = true;
        // Only the handled codes return true: 801 marks this player's stream as unseekable, 701
        // blocks seeking and 702 allows it again.
        switch (what) {
            case 801:
                seekable = false;
                break;
            case 701:
                seekReady = false;
                break;
            case 702:
                seekReady = true;
                break;
            default:
                result = false;
        }
        return result;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercent = percent;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        seekReady = true;
    }

    /**
     * Does nothing until the player is prepared, so a play request during preparation is ignored
     * rather than queued.
     */
    public void resumePlayback() {
        if (prepared) {
            if(!hasChannel(description.getChannel(), this)){
                acquireChannel(description.getChannel(), this);
            }
            mediaPlayer.start();
            controller.forceUpdate();
            notifyMediaStarted();
        }
    }

    @Override
    protected long getMemorySize() {
        return 0;
    }

    protected String getRecordingPath() {
        // There is one recording file per element, named from the description ID, so re-recording
        // replaces the previous take.
        return FileStorage.getInstance(getContext()).getStorageDirectory() + File.separator + "LESoundRecorder_" + description.getID() + ".3gp";
    }

    protected String getSourceFile() {
        // An existing recording always wins. Otherwise the description's absolute file path is
        // used, falling back to the recording path, which then does not exist, when the
        // description, its file source or the path is null.
        return new File(getRecordingPath()).exists() ? getRecordingPath() : description == null || description.getFileSource() == null || description.getFileSource().getAbsoluteFilePath() == null? getRecordingPath() : description.getFileSource().getAbsoluteFilePath();
    }

    public void startRecording() {
        if(!hasChannel(description.getChannel(), this)){
            acquireChannel(description.getChannel(), this);
        }

        // A call made while already recording does nothing beyond the channel acquisition above.
        if (recordState != RECORDSTATE_RECORDING) {
            controller.setVisibility(VISIBLE);

            // The player is stopped but kept; playback of the new file is built later by
            // stopRecording.
            if (mediaPlayer != null) mediaPlayer.stop();

            mediaRecorder = new MediaRecorder();

            File f = new File(getRecordingPath());
            // The previous take is deleted before recording starts.
            if (f.exists()) f.delete();
            // The MediaRecorder calls keep the order the API requires: source, output format,
            // output file and encoder, then prepare before start.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setOutputFile(getRecordingPath());
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            try {
                mediaRecorder.prepare();
                controller.setCaption(description.getCaption());
                controller.setAlwaysShown(true);
                mediaRecorder.start();
                // The state becomes RECORDING only after start succeeds, so a failed prepare
                // leaves it idle.
                recordState = RECORDSTATE_RECORDING;
                // Hands the controller the wall-clock start time of the recording.
                controller.setRecorderBeginTime(System.currentTimeMillis());
                controller.forceUpdate();

            } catch (IOException e) {
                Log.e("LESoundRecorder", "compute() failed");
                controller.setCaption(getContext().getResources().getString(EngineResources.string.afdpreaderengine_cant_read_file));
                controller.setAlwaysShown(false);
                controller.setVisibility(VISIBLE);
                controller.show();
                playbackStarted = false;
                recordState = RECORDSTATE_IDLE;
                e.printStackTrace();
            }
        }
    }

    public void stopRecording() {
        // Only an active recording is stopped; the controller is refreshed in either case.
        if (recordState == RECORDSTATE_RECORDING) {
            controller.show();
            Log.e("LESoundRecorder", "STOPRECORD " + getRecordingPath());
            // The state is set to done before the recorder stops, so isMediaRecording is already
            // false during teardown. The new file is then loaded for playback without starting it;
            // a recording stopped before any audio was written is deleted, and the source loaded.
            recordState = RECORDSTATE_DONE;
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                new File(getRecordingPath()).delete();
            }
            mediaRecorder.release();
            mediaRecorder = null;
            startPlayback(getSourceFile(), false);
            controller.setAlwaysShown(true);
            controller.setVisibility(VISIBLE);
        }
        controller.forceUpdate();
    }

    public void discardRecording() {
        // A running recording is stopped first and then discarded by the recursive call, posted
        // after the playback that stopRecording posts so that it does not load a deleted file.
        // After stopRecording the state is done, so the recursion runs only once.
        if (recordState != RECORDSTATE_RECORDING) {
            File f = new File(getRecordingPath());
            if (f.exists()) {
                f.delete();
                // Clearing playbackStarted makes the next playMedia build a new player from the
                // description's file instead of resuming the old one.
                playbackStarted = false;
            }
            if (mediaPlayer != null) mediaPlayer.stop();
            controller.forceUpdate();
        } else {
            stopRecording();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    discardRecording();
                }
            });
        }
        // The controller is hidden in both branches, even right after stopRecording has made it
        // visible.
        controller.setVisibility(INVISIBLE);
    }

    @Override
    public void onMediaStarted() {
        playMedia();
    }

    @Override
    public void onMediaPaused() {
        // The channel is released even when no player is prepared; pausing and the pause
        // notification need a prepared player.
        releaseChannel(description.getChannel(), this);

        if (prepared) {
            mediaPlayer.pause();
            notifyMediaPaused();
        }
    }

    @Override
    public int getMediaDuration() {
        // Each media getter returns a default while unprepared, so callers may query it before or
        // between players.
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getMediaCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getMediaSignalValue() {
        // Reports the recorder's peak amplitude while recording and zero otherwise;
        // getMaxAmplitude returns the peak since its previous call.
        return (mediaRecorder != null && isMediaRecording()) ? mediaRecorder.getMaxAmplitude() : 0;
    }

    @Override
    public void seekMediaTo(int msec) {
        if (prepared) {
            // A request is dropped, not queued, while a seek or buffering is in progress or the
            // stream cannot seek.
            if (seekReady && seekable) {
                seekReady = false;
                mediaPlayer.seekTo(msec);
            }
        }
    }

    @Override
    public boolean isMediaPlaying() {
        return prepared ? mediaPlayer.isPlaying() : false;
    }

    @Override
    public boolean isMediaRecording() {
        return recordState == RECORDSTATE_RECORDING;
    }

    @Override
    public int getMediaBufferPercentage() {
        return prepared ? bufferPercent : 0;
    }

    @Override
    public EventWellListener<?> getEventWellListener() {
        return null;
    }

    @Override
    public void pauseMedia() {
        onMediaPaused();
    }

    @Override
    public void playMedia() {
        // Resumes the prepared player, or builds a new one from getSourceFile with autoplay on.
        if (playbackStarted) {
            resumePlayback();
        } else {
            startPlayback(getSourceFile(), true);
        }
    }

    @Override
    public void toggleMedia() {
        if (isMediaPlaying()) {
            onMediaPaused();
        } else {
            playMedia();
        }
    }

    @Override
    public void seekMedia(int msec) {
        if (prepared) {
            seekMediaTo(msec);
        } else {
            // Before preparation the position is stored, and onPlayerReady applies it.
            pendingSeekPosition = msec;
        }
    }

    @Override
    public void stopMedia() {
        // Uses the same teardown order as onDisappear, followed by a stop notification.
        releaseChannel(description.getChannel(), this);

	    resetState();

        releasePlayer();

        notifyMediaStopped();
    }

    /**
     * Set the event while {@link LESound} is displayed.
     *
     * @param event Event to add.
     */
    @Override
    public void addEvent(final ElementEvent event) {
        // Media events act on this element at once; any other event goes to the superclass.
        if (event instanceof MediaEventHandler) {
            ((MediaEventHandler) event).handle(this);
        } else {
            super.addEvent(event);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The reset is posted to the UI thread through the Activity context, which this cast
        // requires. It ends in stopMedia, which releases the player.
        Log.e("LESound", "onError : " + what + ", " + extra);
        ((Activity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LayoutElementMedia.releaseChannel(description.getChannel(), LESound.this);
                prepared = false;
                pendingSeekPosition = 0;
                stopMedia();
            }
        });
        // Completion handling runs at once, before the posted reset.
        onCompletion(mediaPlayer);
        // Returning true reports the error as handled, so the player does not call its completion
        // listener itself.
        return true;
    }
}
