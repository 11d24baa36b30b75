/*
 * Keeps one boolean per trigger child, in tag order, in three lists indexed alike: the names, the
 * values read from the tags, and the current values. The setters return true only on the change
 * from some unset to all set.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Named triggers (child tags "trigger"), each set or not, and the action run once all of them
 * are set (list "triggered").
 */
public class LEMultiTriggerDescription extends LayoutElementDescription {

    private final List<String> names = new ArrayList<String>();
    private final List<Boolean> initialValues = new ArrayList<Boolean>();
    private final List<Boolean> values = new ArrayList<Boolean>();

    @Override
    public void readChild(String tag, Map<String, String> a, File documentFolder) {
        if (tag.equals("trigger")) {
            names.add(a.get("name"));
            initialValues.add(Constants.parseBoolean(a.get("value")));
            values.add(Constants.parseBoolean(a.get("value")));
        }
    }

    private boolean allSet() {
        // With no triggers the list holds no FALSE, so all count as set. The setters then never
        // return true, because before is already true.
        return !values.contains(Boolean.FALSE);
    }

    /**
     * @return true when this sets the last trigger that was not set
     */
    public boolean setTriggersValue(boolean value) {
        boolean before = allSet();
        for (int i = 0; i < values.size(); i++) values.set(i, value);
        // For example, with values [true,false], setTriggerValue(1,true) sees before false and
        // after true, so it returns true; setting it again returns false.
        return !before && allSet();
    }

    public boolean setTriggerValue(int index, boolean value) {
        // An out-of-range index, including -1 from an unknown name, changes nothing and returns
        // false.
        if (index < 0 || index >= values.size()) return false;
        boolean before = allSet();
        values.set(index, value);
        return !before && allSet();
    }

    public boolean setTriggerValue(String name, boolean value) {
        return setTriggerValue(names.indexOf(name), value);
    }

    public AveActionDescription getTriggeredAction() {
        List<AveActionDescription> actions = getActionList("triggered");
        // Only the first action of the triggered list is returned, or null when the list is empty.
        return actions.isEmpty() ? null : actions.get(0);
    }

    public void initTriggers() {
        values.clear();
        values.addAll(initialValues);
    }

    /**
     * Restores the values saved by getTriggersDataForPersistance; no data gives the initial ones.
     */
    public void initTriggersFromPersistance(String data) {
        initTriggers();
        // Splitting an empty string yields one empty element, so the length check keeps it from
        // marking the first trigger false. Surplus saved values are ignored, and triggers with no
        // saved value keep their initial one.
        String[] saved = data.split(",");
        for (int i = 0; i < saved.length && i < values.size() && data.length() > 0; i++) values.set(i, saved[i].equals("1"));
    }

    public String getTriggersDataForPersistance() {
        StringBuilder data = new StringBuilder();
        // For example, values true, false, true are saved as 1,0,1, in tag order.
        for (Boolean value : values) data.append(data.length() > 0 ? "," : "").append(value ? "1" : "0");
        return data.toString();
    }
}
