/*
 * Holds the data for a definition element: the word, its definition text, an optional image and a
 * BayardType style. The image has a path, a position and an enabled flag. ImagePosition turns XML
 * codes into TOP or LEFT and falls back to TOP for unknown codes. The accessors store and return
 * values with no checks.
 */
package com.ralvavan.dp.reader.model.layoutelements.specific;

import android.util.Log;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * {@link LayoutElementDescription} dedicated to definitions.
 */
public class LEDefinitionDescription extends LayoutElementDescription
{
    /**
     * The position for the image.
     */
    public enum ImagePosition
    {
        TOP(0), LEFT(1);

        private int _value;

        private ImagePosition(int value)
        {
            _value = value;
        }

        public int getRawValue()
        {
            return _value;
        }

        public static ImagePosition decode(int xmlCode)
        {
            ImagePosition value;
            switch (xmlCode)
            {
                case 1:
                {
                    value = LEFT;
                    break;
                }
                // With no break, an unknown code logs and then runs case 0, so decode(7) yields
                // TOP.
                default:
                {
                    Log.d("ImagePosition", "Couldn't determine position for xmlCode : " + xmlCode);
                }
                case 0:
                {
                    value = TOP;
                    break;
                }
            }
            return value;
        }
    }

    private static final long serialVersionUID = 6263026438866643229L;

    private String _word;
    private String _definition;
    private String _imagePath;
    /**
     * Null until setImagePosition is called; nothing here falls back to TOP.
     */
    private ImagePosition _imagePosition;
    /**
     * False by default, so the image stays off unless it is enabled explicitly.
     */
    private boolean _imageEnabled;
    private BayardType _style;

    public String getWord()
    {
        return _word;
    }

    public void setWord(String word)
    {
        this._word = word;
    }

    public String getDefinition()
    {
        return _definition;
    }

    /**
     * Sets the text that getDefinition returns.
     */
    public void setDefintion(String definition)
    {
        this._definition = definition;
    }

    public String getImagePath()
    {
        return _imagePath;
    }

    public void setImagePath(String imagePath)
    {
        this._imagePath = imagePath;
    }

    public ImagePosition getImagePosition()
    {
        return _imagePosition;
    }

    public void setImagePosition(ImagePosition imagePosition)
    {
        this._imagePosition = imagePosition;
    }

    public boolean isImageEnabled()
    {
        return _imageEnabled;
    }

    public void setImageEnabled(boolean imageEnabled)
    {
        this._imageEnabled = imageEnabled;
    }

    /**
     * Returns the style stored by setType, or null if it was never set.
     */
    public BayardType getType() {
        return _style;
    }

    public void setType(BayardType style) {
        this._style = style;
    }

}
