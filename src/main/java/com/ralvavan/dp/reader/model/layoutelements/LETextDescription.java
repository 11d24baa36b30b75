package com.ralvavan.dp.reader.model.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.io.File;
import java.util.Map;

/**
 * A text shown as HTML: the text, the CSS of its body (style) and its background colour.
 */
public class LETextDescription extends LayoutElementDescription {

    /**
     * Empty defaults keep the literal "null" out of the template when style is concatenated.
     */
    private String text = "";
    private String style = "";
    private int backgroundColor;
    private boolean userInteractionEnable;

    @Override
    public void readAttributes(Map<String, String> a, File documentFolder) {
        super.readAttributes(a, documentFolder);
        if (a.get("text") != null) text = a.get("text");
        if (a.get("style") != null) style = a.get("style");
        backgroundColor = Constants.parseColor(a.get("backgroundColor"), Color.TRANSPARENT);
        userInteractionEnable = Constants.parseBoolean(a.get("userInteraction"));
    }

    /**
     * @return the page template, with markers for the viewport, the body's frame and the text
     */
    public String getHTMLContentWithStyle() {
        // style is appended inside the body's double-quoted style attribute, so a double quote in
        // style ends that attribute. The text itself is not put in here.
        return "<html><head>--afdpaddviewport--</head><body style=\"--afdpbodystyle--" + style + "\">--afdpbodytext--</body></html>";
    }

    public String getContentText() {
        return text;
    }

    /**
     * This returns the same text as getContentText.
     */
    public String getBrutContent() {
        return text;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isUserInteractionEnable() {
        return userInteractionEnable;
    }
}
