/*
 * Runs Motion Composer actions on a web view element. executeAction posts the parsing of a generic
 * action to handler2, and the parsed list comes back through the listener into executeActions.
 * Depending on its type, each action dispatches a composition list, requests showing, or evaluates
 * JavaScript in the web view. The showRequested flag ties the show action to applyVisibility, so
 * an element asked to show while not visible appears the next time its visibility is applied.
 */
package com.ralvavan.dp.reader.layoutelements.motioncomposer;

import android.content.Context;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.ActionResultListener;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebView;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.actions.motioncomposer.MCActionCall;
import com.ralvavan.dp.reader.model.actions.motioncomposer.MotionComposerAction;
import com.ralvavan.dp.reader.model.layoutelements.LEMotionComposerDescription;
import com.ralvavan.utils.ViewUtils;

import java.util.List;

/**
 * Motion Composer web view that dispatches Motion Composer actions: calls to a composition list,
 * showing the element, and JavaScript actions.
 */

public class LEMotionComposer extends LEWebView{

    /**
     * A show action sets this and nothing here clears it. Until it is set, applyVisibility keeps
     * the element invisible.
     */
    private boolean showRequested = false;

    /**
     * Constructor of the LayoutElement.
     *
     * @param context a Context
     */
    public LEMotionComposer(Context context) {
        super(context);
    }

    private void runCallAction(final MCActionCall callAction) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // The composition list named by the call action is looked up only when the
                // runnable runs, and a null list is skipped.
                List<AveActionDescription> actions = ((LEMotionComposerDescription) getLayoutElementDescription()).getCompositionList(callAction.getListIdToExecute());
                if (actions != null)
                    dispatchActions(actions);
            }
        };
        handler2.post(run);
    }

    private void injectScrollTestScript() {
        Runnable runWillAppear = new Runnable() {
            @Override
            public void run() {
                // Dispatches the description's will-appear actions, which are posted after the
                // show request that triggers them.
                List<AveActionDescription> actions = ((LEMotionComposerDescription) getLayoutElementDescription()).getWillAppearActions();
                if (actions != null) {
                    dispatchActions(actions);
                }
            }
        };
        handler2.post(runWillAppear);
    }

    private void showWithAnimation() {
        // With fade on, or with no show requested, nothing changes here. Otherwise the view is
        // first made invisible so the animation starts from hidden.
        if (!((LEMotionComposerDescription) layoutElementDescription).isFade() && showRequested) {
            setVisibility(INVISIBLE);
            setVisibilityWithAnimation(VISIBLE);
        }

    }


    @Override
    protected void applyVisibility() {
        super.applyVisibility();
        // Both conditions are needed: a DP-visible element stays invisible until a show action
        // arrives, and a requested show waits until the element is DP-visible.
        if (getDPVisibility() && showRequested) {
            showWithAnimation();
            setVisibility(VISIBLE);
        } else {
            setVisibility(INVISIBLE);
        }
    }

    @Override
    public void executeAction(final AveGenAction genAction) {
        Runnable runAnimAction = new Runnable() {
            @Override
            public void run() {
                MotionComposerActionParser mctask = new MotionComposerActionParser(genAction);
                mctask.setActionResultListener(new ActionResultListener<MotionComposerAction>() {
                    @Override
                    public void onActionParsed(AveGenAction parsedData, List<MotionComposerAction> data) {
                        // Parsed actions go back into this element's executeActions. The parser's
                        // generic-action callback does nothing.
                        executeActions(parsedData, data);
                    }

                    @Override
                    public void performGenAction(View view, AveGenAction parsedData) {
                        ignoreAction(parsedData);
                    }

                    public void ignoreAction(AveGenAction parsedData) {
                    }
                });
                mctask.execute();
            }
        };

        handler2.post(runAnimAction);

    }

    @Override
    public void performGenAction(View target, AveGenAction parsedData) {
        // Generic actions aimed at this element take the same parse-then-execute path.
        executeAction(parsedData);
    }

    public void executeActions(AveActionDescription parsedData, List<MotionComposerAction> test) {
        if (test != null) {
            for (MotionComposerAction action : test) {
                // Type 0 runs a call action and type 1 is a show request. Every other type is
                // evaluated as JavaScript in the web view.
                switch (action.getTypeAction()) {
                    case 0:
                        runCallAction((MCActionCall) action);
                        break;
                    case 1:
                        // When the element is not DP-visible, only the flag is set and the
                        // animation is left to applyVisibility. The will-appear actions are posted
                        // in both cases.
                        if (getDPVisibility()) {
                            showRequested = true;
                            showWithAnimation();
                        } else
                            showRequested = true;
                        injectScrollTestScript();
                        break;
                    default:
                        ViewUtils.evaluateJavascript(webView, action.getJSAction());
                        break;
                }
            }
        }
    }


}
