package com.ralvavan.dp.reader.model.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * A coloured marker region with actions run when it comes into view (list "enter") and when it
 * leaves it (list "leave").
 */
public class LEMarkerDescription extends LayoutElementDescription {

    private int color;

    @Override
    public void readAttributes(Map<String, String> a, File documentFolder) {
        super.readAttributes(a, documentFolder);
        // Color.TRANSPARENT is the fallback handed to parseColor when the marker gives no colour.
        color = Constants.parseColor(a.get("color"), Color.TRANSPARENT);
    }

    public int getColor() {
        return color;
    }

    /**
     * Despite its name, this returns only the "enter" list; the "leave" list is read through
     * getOnLeaveMarkerActions.
     */
    public List<AveActionDescription> getAllAveActions() {
        return getActionList("enter");
    }

    public List<AveActionDescription> getOnLeaveMarkerActions() {
        return getActionList("leave");
    }
}
