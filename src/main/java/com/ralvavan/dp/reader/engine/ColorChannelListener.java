package com.ralvavan.dp.reader.engine;

/**
 * Told, through the DispatchListenersManager, that a colour channel takes another colour.
 */
public interface ColorChannelListener {

    void onColorChannelChanged(int colorConstant, int channelColor);
}
