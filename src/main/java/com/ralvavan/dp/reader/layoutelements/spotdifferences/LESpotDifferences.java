/*
 * Runs a spot-the-differences game over two sublayouts. On load it counts the spots and builds one
 * notify action. On start it binds the two sublayouts to each other and puts one-shot tap actions
 * on each spot reference and its clone. It then shows the count of spots still to find. Taps reach
 * onActionTriggered, which drops repeats and runs the action through an ActionRunner that reports
 * back to onActionResult. Each notify result there adds one to the found count, refreshes the
 * display and, once all spots are found, runs the finished actions.
 */
package com.ralvavan.dp.reader.layoutelements.spotdifferences;

import android.content.Context;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.ActionResultListener;
import com.ralvavan.dp.reader.layoutelements.ActionRunner;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.model.actions.AveActionBindSubLayout;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionSetImageFileSource;
import com.ralvavan.dp.reader.model.actions.AveActionSetTapActions;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LESpotDifferencesDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWithHiddenThingsDescription.HiddenThingItem;
import com.ralvavan.dp.reader.model.layoutelements.LEWithHiddenThingsDescription.HiddenThingSpot;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Represents a spot differences game in a layout.</br> </br> The 2 layouts must be a clone of the same. </br> Items to
 * spot are defined using tap actions, each of them executed only once.
 */
public class LESpotDifferences extends LESubLayout implements ActionResultListener<Map<String, String>> {

    /**
     * Total number of spots across all items, not the number of items.
     */
    private int numberOfDifferences;
    /**
     * Reset in onDisplayContent and raised by one for each notify result in onActionResult.
     */
    private int foundCount;
    /**
     * Base IDs, with the clone suffix removed, of spots already tapped; used so a tap on the twin
     * spot in the other layout is ignored.
     */
    private List<String> foundLayoutIds;

    private LESpotDifferencesDescription spotDifferencesDescription;

    /**
     * One instance is shared by every spot's tap list; its name is what onActionResult matches to
     * count a find.
     */
    private AveGenAction notifyAction;

    public LESpotDifferences(final Context context) {
        super(context);
    }

    @Override
    public void onLoadContent() {
        super.onLoadContent();

        // The cast needs the description to be a LESpotDifferencesDescription, otherwise it throws
        // ClassCastException.
        spotDifferencesDescription = (LESpotDifferencesDescription) layoutElementDescription;

        // Must come after the cast above, because getNumberOfDifferences reads
        // spotDifferencesDescription.
        numberOfDifferences = getNumberOfDifferences();

        // create a 'unique' actions for notify differences found
        notifyAction = new AveGenAction("notifySpotDifferences");
        notifyAction.setContentId(spotDifferencesDescription.getID());
        notifyAction
                .setActionXml("<action typeId=\"notifySpotDifferences\" name=\"notifySpotDifferences\"></action>");
    }

    @Override
    public void onDisplayContent() {
        super.onDisplayContent();

        // Only the found count resets here; the displayed number is refreshed by
        // updateDifferenceCount in onStartContent.
        foundCount = 0;
    }

    @Override
    public void onStartContent() {
        super.onStartContent();

        // A new list on each start means spots tapped in an earlier run are counted again.
        foundLayoutIds = new ArrayList<String>();

        addSubLayoutBindings();

        addSpotTapActions();

        updateDifferenceCount();
    }

    @Override
    public void onPauseContent() {
        super.onPauseContent();
    }

    @Override
    public void onUnloadContent() {
        super.onUnloadContent();
    }

    @Override
    public void onReleaseContent() {
        super.onReleaseContent();
    }

    /**
     * Layout IDs come from this element's ID: an ID of "game" gives "game-LAYOUT1" and
     * "game-LAYOUT2". Each layout is bound to the other, so there are two actions.
     */
    private void addSubLayoutBindings() {
        // bind the two sublayouts
        String layoutIdOfLayout1 = spotDifferencesDescription.getID() + "-LAYOUT1";
        String layoutIdOfLayout2 = spotDifferencesDescription.getID() + "-LAYOUT2";

        AveActionBindSubLayout bindLayout1Action = new AveActionBindSubLayout();
        bindLayout1Action.setContentId(layoutIdOfLayout1);
        bindLayout1Action.setTargetToBindTo(layoutIdOfLayout2);

        AveActionBindSubLayout bindLayout2Action = new AveActionBindSubLayout();
        bindLayout2Action.setContentId(layoutIdOfLayout2);
        bindLayout2Action.setTargetToBindTo(layoutIdOfLayout1);

        executeAction(bindLayout1Action);
        executeAction(bindLayout2Action);
    }

    private void addSpotTapActions() {
        // iterate over all different items
        List<HiddenThingItem> listDifferentItems = spotDifferencesDescription.getItems();
        Map<HiddenThingItem, List<HiddenThingSpot>> allHiddenThings = spotDifferencesDescription.getHiddenThings();

        for (Iterator<HiddenThingItem> iterator = listDifferentItems.iterator(); iterator.hasNext(); ) {
            HiddenThingItem item = iterator.next();
            // get the different spots for the current item
            List<HiddenThingSpot> hiddenSpots = allHiddenThings.get(item);
            for (HiddenThingSpot spot : hiddenSpots) {
                // create a TapAction for the current different spot
                AveActionSetTapActions tapAction = new AveActionSetTapActions();
                List<AveActionDescription> actions = new ArrayList<AveActionDescription>();

                AveActionSetImageFileSource showAction = new AveActionSetImageFileSource();
                AveActionSetImageFileSource showAction2 = new AveActionSetImageFileSource();

                String referenceToSetOnFirstLayout = spot.getReference();
                // The twin spot in the second layout uses the same reference plus "-CLONE",
                // matching the suffix stripped in onActionTriggered.
                String referenceToSetOnSecondLayout = referenceToSetOnFirstLayout + "-CLONE";

                showAction.setFileSource(spotDifferencesDescription.getMarker());
                showAction.setContentId(referenceToSetOnFirstLayout);

                showAction2.setFileSource(spotDifferencesDescription.getMarker());
                showAction2.setContentId(referenceToSetOnSecondLayout);

                // add the actions showing the marker on both layouts
                actions.add(showAction);
                actions.add(showAction2);
                // Order inside the list: marker on both layouts first, then the spot's own
                // actions, and the shared notify action last.
                actions.addAll(spot.getTapActions());

                actions.add(notifyAction);

                // add the action
                tapAction.setContentId(spot.getReference());
                // Each reference fires its list only once; the foundLayoutIds check also stops a
                // later tap on the twin reference.
                tapAction.setNumberOfExecutions(1);
                tapAction.setTapActions(actions);
                executeAction(tapAction);

                // set the tap action on the clone reference
                tapAction.setContentId(referenceToSetOnSecondLayout);
                executeAction(tapAction);
            }
        }
    }

    private void updateDifferenceCount() {
        // Despite its name, this holds the number still to find: 5 spots with 2 found gives the
        // text "3".
        int foundDifferences = numberOfDifferences - foundCount;

        AveGenAction updateUIAction = new AveGenAction("setText");
        updateUIAction.setTypeId("setText");
        updateUIAction.setContentId(spotDifferencesDescription.getDiffCountReference());
        // The count is placed straight into the text attribute of the action XML.
        updateUIAction.setActionXml("<action typeId=\"setText\" name=\"setText\"><actionData text=\""
                + foundDifferences + "\"/></action>");

        executeAction(updateUIAction);
    }

    /**
     * Adds up the sizes of the spot lists: items with 2 and 3 spots give 5. An empty map gives 0.
     */
    private int getNumberOfDifferences() {
        int count = 0;
        Map<HiddenThingItem, List<HiddenThingSpot>> allHiddenThings = spotDifferencesDescription.getHiddenThings();
        for (List<HiddenThingSpot> list : allHiddenThings.values()) {
            count += list.size();
        }
        return count;
    }

    @Override
    public void onActionTriggered(View view, final AveGenAction action) {
        // Taps from views that are not a LayoutElement are ignored.
        if (view instanceof LayoutElement) {
            LayoutElement le = (LayoutElement) view;
            String foundId = le.getLayoutElementDescription().getID();

            // remove the CLONE suffix to ensure only one possible "touch" in the same reference in both layouts
            int cloneIndex = foundId.lastIndexOf("-CLONE");
            if (cloneIndex >= 0) {
                foundId = foundId.substring(0, cloneIndex);
            }

            // A spot already recorded, on either layout, returns here without running its actions.
            if (foundLayoutIds.contains(foundId)) {
                return;
            }
            foundLayoutIds.add(foundId);

            // and then run actions
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    ActionRunner actionRunner = new ActionRunner(action);
                    actionRunner.setActionResultListener(LESpotDifferences.this);
                    actionRunner.execute();
                }
            };
            // Posted to the handler, so the actions run later rather than inside this call.
            handler.post(runnable);
        }
    }

    @Override
    public void onActionResult(AveGenAction action, List<Map<String, String>> result) {
        // Only results of the notify action count; results of other actions are ignored.
        if (action.getActionName().equals("notifySpotDifferences")) {
            foundCount++;
            updateDifferenceCount();
            // Checked after each increment, so the finished actions run once, on the find that
            // reaches the total.
            if (foundCount == numberOfDifferences) {
                // run specific "at the end" actions
                executeActions(spotDifferencesDescription.getFinishedActions());
            }
        }
    }
}
