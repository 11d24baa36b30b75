package com.ralvavan.dp.reader.model;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.states.LayoutElementState;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A layout element of a page, as the document describes it: its id and type, its frame in
 * fractions of the page, its visibility and groups, its animation and actions. Subclasses read
 * the attributes of their type.
 */
public class LayoutElementDescription implements Serializable {

    /**
     * The state and the page are transient, so after deserialization they are null until
     * injectState and setParentPage run again.
     */
    private String id;
    private String typeID;
    private Constants.Rect relativeFrame = new Constants.Rect();
    private Constants.Size originalPageSize;
    private boolean hidden;
    private boolean persistent;
    private List<String> groupsIDs = new ArrayList<String>();
    private AnimationDescription animationDescription;
    private final List<AveActionDescription> aveActions = new ArrayList<AveActionDescription>();
    private final Map<String, List<AveActionDescription>> actionLists = new HashMap<String, List<AveActionDescription>>();
    private final Status status = new Status();
    private ReaderSettings readerSettings;
    private transient LayoutElementState injectedState;
    private transient Page parentPage;

    /**
     * Reads the element's attributes: id, x, y, width, height (fractions of the page), hidden,
     * persistent, groups (ids separated by spaces).
     *
     * @param documentFolder the folder the element's files are relative to
     */
    public void readAttributes(Map<String, String> a, File documentFolder) {
        id = a.get("id");
        // Missing x and y are 0 and a missing width and height are 1, so an element with no frame
        // covers the whole page. A value that is not a number throws NumberFormatException.
        relativeFrame = new Constants.Rect(parse(a.get("x"), 0), parse(a.get("y"), 0), parse(a.get("width"), 1), parse(a.get("height"), 1));
        hidden = Constants.parseBoolean(a.get("hidden"));
        persistent = Constants.parseBoolean(a.get("persistent"));
        // The groups text is trimmed and split on runs of whitespace, so " a  b " gives [a, b] and
        // duplicates are kept. A blank or missing groups attribute keeps the current list, which
        // is empty at first.
        if (a.get("groups") != null && a.get("groups").trim().length() > 0) {
            groupsIDs = new ArrayList<String>(Arrays.asList(a.get("groups").trim().split("\\s+")));
        }
    }

    private static double parse(String value, double def) {
        return value == null ? def : Double.parseDouble(value);
    }

    public String getID() {
        return id;
    }

    /**
     * @return the element type, the document's tag name for it
     */
    public String getTypeID() {
        return typeID;
    }

    public void setTypeID(String typeID) {
        this.typeID = typeID;
    }

    public Constants.Rect getRelativeFrame() {
        return relativeFrame;
    }

    public void setRelativeFrame(Constants.Rect relativeFrame) {
        this.relativeFrame = relativeFrame;
    }

    public Constants.Size getOriginalPageSize() {
        return originalPageSize;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public List<String> getGroupsIDs() {
        return groupsIDs;
    }

    public AnimationDescription getAnimationDescription() {
        return animationDescription;
    }

    public void setAnimationDescription(AnimationDescription animationDescription) {
        this.animationDescription = animationDescription;
    }

    /**
     * @return the element's actions with that trigger, in document order
     */
    public List<AveActionDescription> getAveActions(AveActionDescription.TriggerType trigger) {
        // A new list is built on every call, so adding to it adds nothing to the element.
        List<AveActionDescription> actions = new ArrayList<AveActionDescription>();
        for (AveActionDescription action : aveActions) {
            if (action.getTriggerType() == trigger) actions.add(action);
        }
        return actions;
    }

    /**
     * Adds an action read from the document to a list: "click" and "finishedMedia" are the
     * trigger lists, any other name a list that the element type reads.
     */
    public void addAction(String list, AveActionDescription action) {
        // This sets the action's trigger type, so the action itself is changed. Actions put in
        // named lists get no trigger and are never returned by getAveActions.
        if ("click".equals(list) || "finishedMedia".equals(list)) {
            action.setTriggerType("click".equals(list) ? AveActionDescription.TriggerType.Click : AveActionDescription.TriggerType.FinishedMedia);
            aveActions.add(action);
        } else {
            getActionList(list).add(action);
        }
    }

    /**
     * @return the named action list, empty when the document gives none
     */
    public List<AveActionDescription> getActionList(String name) {
        // An unknown name creates and stores an empty list. Later calls return that same list, and
        // even a plain lookup leaves an entry.
        List<AveActionDescription> actions = actionLists.get(name);
        if (actions == null) {
            actions = new ArrayList<AveActionDescription>();
            actionLists.put(name, actions);
        }
        return actions;
    }

    /**
     * Reads a part of the element given as a child tag in the document; element types with
     * parts override it, and endChild, which tells that the part's tag ends.
     */
    public void readChild(String tag, Map<String, String> a, File documentFolder) {
    }

    public void endChild(String tag) {
    }

    public Status getStatus() {
        return status;
    }

    public ReaderSettings getReaderSettings() {
        return readerSettings;
    }

    public LayoutElementState getInjectedState() {
        return injectedState;
    }

    public void injectState(LayoutElementState state) {
        injectedState = state;
    }

    public Page getParentPage() {
        return parentPage;
    }

    /**
     * Joins the element to its page: the page's size and reader settings.
     */
    public void setParentPage(Page page) {
        // page must not be null. Its size and settings are copied now and stay until another page
        // is set.
        parentPage = page;
        originalPageSize = page.getSize();
        readerSettings = page.getReaderSettings();
    }
}
