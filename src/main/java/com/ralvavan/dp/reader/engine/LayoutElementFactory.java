package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.util.Log;

import com.ralvavan.dp.reader.layoutelements.LEDefault;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.frame.LEFrame;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.motioncomposer.LEMotionComposer;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebView;
import com.ralvavan.dp.reader.layoutelements.imagecomparator.LEImageComparator;
import com.ralvavan.dp.reader.layoutelements.physicslight.LEPhysicsLight;
import com.ralvavan.dp.reader.layoutelements.pdf.LEBackgroundPDF;
import com.ralvavan.dp.reader.layoutelements.pdf.LEPDF;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.layoutelements.actions.LEActionFrame;
import com.ralvavan.dp.reader.layoutelements.animatedimage.LEAnimatedImage;
import com.ralvavan.dp.reader.layoutelements.animatedslider.LEAnimatedSlider;
import com.ralvavan.dp.reader.layoutelements.actions.LEPageActions;
import com.ralvavan.dp.reader.layoutelements.actionconcentrator.LEActionConcentrator;
import com.ralvavan.dp.reader.layoutelements.multitrigger.LEMultiTrigger;
import com.ralvavan.dp.reader.layoutelements.marker.LEMarker;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.layoutelements.hideandseek.LEHideAndSeek;
import com.ralvavan.dp.reader.layoutelements.spotdifferences.LESpotDifferences;
import com.ralvavan.dp.reader.layoutelements.text.LEText;
import com.ralvavan.dp.reader.layoutelements.togglebutton.LEToggleButton;
import com.ralvavan.dp.reader.layoutelements.synopsis.LESynopsis;
import com.ralvavan.dp.reader.layoutelements.sound.LESound;
import com.ralvavan.dp.reader.layoutelements.video.LEVideo;
import com.ralvavan.dp.reader.model.layoutelements.LEPageActionsDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEAnimatedImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEAnimatedSliderDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEActionConcentratorDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMultiTriggerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEHideAndSeekDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESpotDifferencesDescription;
import com.ralvavan.dp.reader.model.layoutelements.LETextDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEToggleButtonDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESynopsisDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESoundDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEVideoDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEFrameDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageComparatorDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMotionComposerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWebViewDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPhysicsLightDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;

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
        register("actionFrame", LEFrameDescription.class, LEActionFrame.class);
        register("pageActions", LEPageActionsDescription.class, LEPageActions.class);
        register("actionConcentrator", LEActionConcentratorDescription.class, LEActionConcentrator.class);
        register("multiTrigger", LEMultiTriggerDescription.class, LEMultiTrigger.class);
        register("marker", LEMarkerDescription.class, LEMarker.class);
        register("subLayout", LESubLayoutDescription.class, LESubLayout.class);
        register("hideAndSeek", LEHideAndSeekDescription.class, LEHideAndSeek.class);
        register("spotDifferences", LESpotDifferencesDescription.class, LESpotDifferences.class);
        register("text", LETextDescription.class, LEText.class);
        register("toggleButton", LEToggleButtonDescription.class, LEToggleButton.class);
        register("synopsis", LESynopsisDescription.class, LESynopsis.class);
        register("animatedImage", LEAnimatedImageDescription.class, LEAnimatedImage.class);
        register("animatedSlider", LEAnimatedSliderDescription.class, LEAnimatedSlider.class);
        register("imageComparator", LEImageComparatorDescription.class, LEImageComparator.class);
        register("webView", LEWebViewDescription.class, LEWebView.class);
        register("com.ralvavan.quizz2", LEWebViewDescription.class, LEWebView.class);
        register("motionComposer", LEMotionComposerDescription.class, LEMotionComposer.class);
        register("physicsLight", LEPhysicsLightDescription.class, LEPhysicsLight.class);
        register("sound", LESoundDescription.class, LESound.class);
        register("video", LEVideoDescription.class, LEVideo.class);
        register("pdf", LEPDFDescription.class, LEPDF.class);
        register("backgroundPdf", LEBackgroundPDFDescription.class, LEBackgroundPDF.class);
    }

    private static void register(String tag, Class<? extends LayoutElementDescription> description, Class<? extends LayoutElement<?>> element) {
        DESCRIPTIONS.put(tag, description);
        ELEMENTS.put(tag, element);
    }

    public static boolean isElementType(String tag) {
        return DESCRIPTIONS.containsKey(tag);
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
