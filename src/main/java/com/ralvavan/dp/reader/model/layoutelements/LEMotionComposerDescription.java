package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * A Motion Composer element: a web element whose composition lists are its named action lists
 * ({@code <action list="id">}), run by the callAction action; its willAppear list runs when it
 * is asked to show; fade leaves its showing to its animation.
 */
public class LEMotionComposerDescription extends LEWebViewDescription {

    private boolean fade;

    @Override
    public void readAttributes(Map<String, String> a, File documentFolder) {
        super.readAttributes(a, documentFolder);
        // The willAppear list is read through its own getter; fade only changes how the element is
        // shown.
        fade = Constants.parseBoolean(a.get("fade"));
    }

    /**
     * @return the composition list of that id
     */
    public List<AveActionDescription> getCompositionList(String listId) {
        // Any id goes straight to getActionList, so "willAppear" can be fetched here too.
        return getActionList(listId);
    }

    public List<AveActionDescription> getWillAppearActions() {
        return getActionList("willAppear");
    }

    public boolean isFade() {
        return fade;
    }
}
