/*
 * Gesture sink for LEText, bound to its element through the superclass constructor; each of its
 * three gesture callbacks returns false, so it never reports a gesture as consumed.
 */
package com.ralvavan.dp.reader.layoutelements.text;

import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.layoutelements.EventWellListener;
import com.ralvavan.dp.reader.model.Constants;

/**
 * {@link EventWellListener} associated to the {@link LEText}. 
 */
public class LETextEventListener extends EventWellListener<LEText> {

    /**
     * Constructor
     * @param textElement{LEText}
     */
    public LETextEventListener(LEText textElement) {
        super(textElement);
    }
    
    @Override
    public boolean onGesture(GestureListener.GestureType gestureType, GestureListener.GestureDirection direction,
            Constants.Point touchLocation) {

        // LEText's own getEventWellListener returns null, so this listener is reached only through
        // the webview, which receives it in createWebView.
        return false;
    }
    
    @Override
    public boolean onScrollGesture(GestureListener.GestureType gestureType, GestureListener.GestureDirection direction) {

        return false;
    }

    @Override
    public boolean onFlingGesture(GestureListener.GestureType gestureType, GestureListener.GestureDirection direction) {

        return false;
    }
}
