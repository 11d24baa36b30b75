/*
 * Builds a find-the-hidden-things game while the document is read. readChild opens an item or a
 * spot, and endChild closes it. addAction sends each action to the spot open at that moment, else
 * to the open item, else to the base class's named lists. Items keep their document order both in
 * items and as keys of hiddenThings, each mapped to its list of spots. The parsing state in
 * currentItem and currentSpot is correct only when readChild and endChild are called in the tags'
 * nesting order.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A game of things to find: items (child tags "item", with a name and an image), each hidden at
 * spots (child tags "spot" of the item, naming the spot element by ref), the marker image shown on
 * a found spot, and the actions run when all is found (list "finished") or on a reset (list
 * "reset"). Actions inside an item or a spot are its tap actions.
 */
public class LEWithHiddenThingsDescription extends LESubLayoutDescription {

    public static class HiddenThingItem implements Serializable {
        private final String name;
        private final FileSource image;
        private final List<AveActionDescription> tapActions = new ArrayList<AveActionDescription>();

        public HiddenThingItem(String name, FileSource image) {
            this.name = name;
            this.image = image;
        }

        public FileSource getImage() {
            return image;
        }

        public List<AveActionDescription> getTapActions() {
            return tapActions;
        }

        /**
         * The name is exposed only through toString; it is null when the item tag has no name
         * attribute.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    public static class HiddenThingSpot implements Serializable {
        private final String reference;
        private final List<AveActionDescription> tapActions = new ArrayList<AveActionDescription>();

        public HiddenThingSpot(String reference) {
            this.reference = reference;
        }

        public String getReference() {
            return reference;
        }

        public List<AveActionDescription> getTapActions() {
            return tapActions;
        }
    }

    private final List<HiddenThingItem> items = new ArrayList<HiddenThingItem>();
    /**
     * LinkedHashMap keeps the items in insertion order. The keys use the equals and hashCode
     * inherited from Object, so two items with the same name stay separate entries.
     */
    private final Map<HiddenThingItem, List<HiddenThingSpot>> hiddenThings = new LinkedHashMap<HiddenThingItem, List<HiddenThingSpot>>();
    /**
     * Replaced only when a marker attribute is given, so getMarker never returns null.
     */
    private FileSource marker = new FileSource();
    private HiddenThingItem currentItem;
    private HiddenThingSpot currentSpot;

    @Override
    public void readAttributes(Map<String, String> a, File documentFolder) {
        super.readAttributes(a, documentFolder);
        if (a.get("marker") != null) marker = new FileSource(documentFolder, a.get("marker"));
    }

    @Override
    public void readChild(String tag, Map<String, String> a, File documentFolder) {
        if (tag.equals("item")) {
            // A missing image gives an empty FileSource rather than null, so getImage is never
            // null.
            currentItem = new HiddenThingItem(a.get("name"), a.get("image") == null ? new FileSource() : new FileSource(documentFolder, a.get("image")));
            items.add(currentItem);
            hiddenThings.put(currentItem, new ArrayList<HiddenThingSpot>());
        } else if (tag.equals("spot") && currentItem != null) {
            currentSpot = new HiddenThingSpot(a.get("ref"));
            hiddenThings.get(currentItem).add(currentSpot);
        }
    }

    @Override
    public void endChild(String tag) {
        if (tag.equals("spot")) currentSpot = null;
        // Closing an item does not clear currentSpot; only the spot's own end tag clears it.
        if (tag.equals("item")) currentItem = null;
    }

    @Override
    public void addAction(String list, AveActionDescription action) {
        // The order of checks matters. Inside a spot of an item both fields are set, and the spot
        // wins, so its actions never reach the item. The list name is ignored inside an item or a
        // spot: for example, a finished list written there becomes tap actions.
        if (currentSpot != null) currentSpot.getTapActions().add(action);
        else if (currentItem != null) currentItem.getTapActions().add(action);
        else super.addAction(list, action);
    }

    public List<HiddenThingItem> getItems() {
        return items;
    }

    public Map<HiddenThingItem, List<HiddenThingSpot>> getHiddenThings() {
        return hiddenThings;
    }

    public FileSource getMarker() {
        return marker;
    }

    /**
     * Only actions read outside every item and spot reach this list and the reset list.
     */
    public List<AveActionDescription> getFinishedActions() {
        return getActionList("finished");
    }

    public List<AveActionDescription> getResetActions() {
        return getActionList("reset");
    }
}
