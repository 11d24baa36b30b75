package com.ralvavan.utils.widgets.video;

import android.content.Context;

/**
 * Makes the video views of the app.
 */
public class VideoFactory {

    private VideoFactory() {
    }

    /**
     * Makes a video view; call it on the UI thread.
     */
    public static InterfaceVideo getAndroidVideoView(Context context) {
        // Every video view is a TextureView with a MediaPlayer.
        return new VideoTextureViewImpl(context);
    }
}
