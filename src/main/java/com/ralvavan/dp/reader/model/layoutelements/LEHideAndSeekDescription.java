package com.ralvavan.dp.reader.model.layoutelements;

import java.io.File;
import java.util.Map;

/**
 * Hide and seek: the items are found one after the other; the elements named by spotCount,
 * spotTitle and model show the count, the item's name and its image.
 */
public class LEHideAndSeekDescription extends LEWithHiddenThingsDescription {

    private String spotCountReference;
    private String spotTitleReference;
    private String modelReference;

    @Override
    public void readAttributes(Map<String, String> a, File documentFolder) {
        super.readAttributes(a, documentFolder);
        // Read after the base class's attributes. Each names another element and is null when its
        // attribute is missing.
        spotCountReference = a.get("spotCount");
        spotTitleReference = a.get("spotTitle");
        modelReference = a.get("model");
    }

    public String getSpotCountReference() {
        return spotCountReference;
    }

    public String getSpotTitleReference() {
        return spotTitleReference;
    }

    public String getModelReference() {
        return modelReference;
    }
}
