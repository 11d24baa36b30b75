package com.ralvavan.dp.reader.model.actions;

/**
 * Sends the target media element to a position (ms), playing or paused, full screen when allowed.
 */
public class AveActionMediaGoTo extends AveActionDescription {

    /**
     * Position in milliseconds; 0 by default.
     */
    private int targetPosition;
    /**
     * Both flags start false, so by default the media is sent there paused and not full screen.
     */
    private boolean playing;
    private boolean allowedFullScreen;

    public int getTargetPosition() {
        return targetPosition;
    }

    public void setTargetPosition(int targetPosition) {
        this.targetPosition = targetPosition;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isAllowedFullScreen() {
        return allowedFullScreen;
    }

    public void setAllowedFullScreen(boolean allowedFullScreen) {
        this.allowedFullScreen = allowedFullScreen;
    }
}
