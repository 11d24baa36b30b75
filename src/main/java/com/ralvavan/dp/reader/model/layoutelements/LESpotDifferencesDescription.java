package com.ralvavan.dp.reader.model.layoutelements;

import java.io.File;
import java.util.Map;

/**
 * Spot the differences on two copies of one picture: the child sub-layouts ID-LAYOUT1 and
 * ID-LAYOUT2, where the copy of spot ref is ref-CLONE; the element named by diffCount shows how
 * many are left.
 */
public class LESpotDifferencesDescription extends LEWithHiddenThingsDescription {

    private String diffCountReference;

    @Override
    public void readAttributes(Map<String, String> a, File documentFolder) {
        super.readAttributes(a, documentFolder);
        // This names the element that shows the count, not the count itself; it is null when
        // diffCount is absent.
        diffCountReference = a.get("diffCount");
    }

    public String getDiffCountReference() {
        return diffCountReference;
    }
}
