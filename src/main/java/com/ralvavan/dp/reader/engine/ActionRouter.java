/*
 * Resolves an element action's content id against the container shown at the moment the action
 * runs. Actions that change tap actions, image sources, media position or sub-layout binding are
 * applied directly when the target has the matching type. The generic actions use the fade or the
 * element's own onViewAction. The static find is also used to locate the second sub-layout of a
 * bind.
 */
package com.ralvavan.dp.reader.engine;

import android.util.Log;
import android.view.View;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.ActionResultListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.motioncomposer.LEMotionComposer;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.model.actions.AveActionBindSubLayout;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionMediaGoTo;
import com.ralvavan.dp.reader.model.actions.AveActionSetImageFileSource;
import com.ralvavan.dp.reader.model.actions.AveActionSetTapActions;
import com.ralvavan.dp.reader.model.actions.AveGenAction;

import java.util.List;

/**
 * Runs the actions of the reader's elements, at once, on their target: the element of the page
 * shown, sub-layouts included, whose id is the action's content id. The generic actions "show" and
 * "hide" fade the target in or out, but for a motion composer, which shows itself; the others go
 * to the target when it takes generic actions.
 */
public class ActionRouter implements LayoutElementActionListener {

    private final ReaderView readerView;

    public ActionRouter(ReaderView readerView) {
        this.readerView = readerView;
    }

    @Override
    public void runActions(LayoutElement<?> source, List<AveActionDescription> actions) {
        // A null list runs nothing; the actions in a list run in order, one by one.
        if (actions == null) return;
        for (AveActionDescription action : actions) runAction(source, action);
    }

    @Override
    public void runAction(LayoutElement<?> source, AveActionDescription action) {
        // A null action or an unknown id only logs a warning.
        LayoutElement<?> target = action == null ? null : find(readerView.getCurrentLayoutContainer(), action.getContentId());
        if (target == null) {
            Log.w("ActionRouter", "no target for the action " + (action == null ? null : action.getContentId()));
        } else if (action instanceof AveActionSetTapActions) {
            // Tap actions are replaced on a target of any type.
            target.setTapActions(action);
        } else if (action instanceof AveActionSetImageFileSource && target instanceof LEImage) {
            ((LEImage) target).setFileSource(((AveActionSetImageFileSource) action).getFileSource());
        } else if (action instanceof AveActionMediaGoTo && target instanceof LayoutElementMedia) {
            ((LayoutElementMedia<?>) target).onMediaGoTo((AveActionMediaGoTo) action);
        } else if (action instanceof AveActionBindSubLayout && target instanceof LESubLayout) {
            // The element to bind to is also looked up in the container shown; if it is not a
            // sub-layout, nothing is bound.
            LayoutElement<?> other = find(readerView.getCurrentLayoutContainer(), ((AveActionBindSubLayout) action).getTargetToBindTo());
            if (other instanceof LESubLayout) ((LESubLayout) target).bindTo((LESubLayout) other);
        } else if (action instanceof AveGenAction) {
            String name = ((AveGenAction) action).getActionName();
            // && binds tighter than ||, so "hide" fades out every target, motion composers
            // included. "show" on a motion composer falls through to onViewAction when the
            // composer listens for actions.
            if ("hide".equals(name) || "show".equals(name) && !(target instanceof LEMotionComposer)) {
                target.setVisibilityWithAnimation("show".equals(name) ? View.VISIBLE : View.INVISIBLE);
            } else if (target instanceof ActionResultListener) {
                ((ActionResultListener<?>) target).onViewAction(source, (AveGenAction) action);
            }
        }
    }

    /**
     * @return the element of the container, sub-layouts included, that has the id, or null
     */
    public static LayoutElement<?> find(LayoutContainer container, String id) {
        // Either argument being null gives null.
        if (container == null || id == null) return null;
        for (LayoutElement<?> element : container.getLayoutElements()) {
            if (id.equals(element.getLayoutElementDescription().getID())) return element;
            if (element instanceof LESubLayout) {
                // Depth-first: each element is checked before its sub-layout is searched, and only
                // the current container of a sub-layout is searched; the first match wins.
                LayoutElement<?> found = find(((LESubLayout) element).getCurrentLayoutContainer(), id);
                if (found != null) return found;
            }
        }
        return null;
    }
}
