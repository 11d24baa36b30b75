package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.util.Log;

import com.ralvavan.dp.reader.layoutelements.LEDefault;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.frame.LEFrame;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEFrameDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

import java.util.HashMap;
import java.util.Map;

/**
 * The layout element types of the document format: for each tag, its description class and its
 * element class.
 */
public class LayoutElementFactory {

    private static final Map<String, Class<? extends LayoutElementDescription>> DESCRIPTIONS = new HashMap<String, Class<? extends LayoutElementDescription>>();
    private static final Map<String, Class<? extends LayoutElement<?>>> ELEMENTS = new HashMap<String, Class<? extends LayoutElement<?>>>();

    static {
        register("default", LayoutElementDescription.class, LEDefault.class);
        register("image", LEImageDescription.class, LEImage.class);
        register("frame", LEFrameDescription.class, LEFrame.class);
    }

    private static void register(String tag, Class<? extends LayoutElementDescription> description, Class<? extends LayoutElement<?>> element) {
        DESCRIPTIONS.put(tag, description);
        ELEMENTS.put(tag, element);
    }

    /**
     * @return a new description for the tag, or null for a tag that is no element type
     */
    public static LayoutElementDescription createDescription(String tag) {
        Class<? extends LayoutElementDescription> type = DESCRIPTIONS.get(tag);
        if (type == null) {
            Log.w("LayoutElementFactory", "unknown element type " + tag);
            return null;
        }
        try {
            return type.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return a new element for the description's type, or null
     */
    public static LayoutElement<?> create(Context context, LayoutElementDescription description) {
        Class<? extends LayoutElement<?>> type = ELEMENTS.get(description.getTypeID());
        if (type == null) return null;
        try {
            return type.getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
