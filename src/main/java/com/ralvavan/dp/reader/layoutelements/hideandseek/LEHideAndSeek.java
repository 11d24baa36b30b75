/*
 * Runs a hide-and-seek game on top of a sub-layout: items are shown one at a time, and the player
 * taps the hidden spots of the current item. prepareItemActions arms only the current item's spots
 * with one-shot tap actions that include a "notifyHAS" action. postAction runs actions through an
 * ActionRunner whose results come back to onActionResult. That method counts the finds, moves to
 * the next item or dispatches the finished actions, and handles "reset". The description is cast
 * in onLoadContent, so loading must come before starting or displaying.
 */
package com.ralvavan.dp.reader.layoutelements.hideandseek;

import android.content.Context;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.ActionResultListener;
import com.ralvavan.dp.reader.layoutelements.ActionRunner;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionSetImageFileSource;
import com.ralvavan.dp.reader.model.actions.AveActionSetTapActions;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEHideAndSeekDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWithHiddenThingsDescription.HiddenThingItem;
import com.ralvavan.dp.reader.model.layoutelements.LEWithHiddenThingsDescription.HiddenThingSpot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LEHideAndSeek extends LESubLayout implements ActionResultListener<Map<String, String>>
{
	private LEHideAndSeekDescription description;
	/**
	 * Null means the game still has to be set up; onStartContent uses this to initialise only once
	 * per display.
	 */
	private HiddenThingItem currentItem;
	/**
	 * Spots found for the current item; prepareItemActions sets it back to zero.
	 */
	private int foundCount;
	
	public LEHideAndSeek(Context context) {
		super(context);
	}

	@Override
	public void onLoadContent() {
		super.onLoadContent();
		description = (LEHideAndSeekDescription) layoutElementDescription;

	}

	@Override
	public void onStartContent() {
		super.onStartContent();
		
		// If the description has no items, get(0) throws IndexOutOfBoundsException.
		if (currentItem == null) {
			currentItem = description.getItems().get(0);
			prepareItemActions();
			updateCounter();
			updateTitleAndImage();
		}
	}
	
	@Override
	public void onDisplayContent() {
		super.onDisplayContent();
		
		// resetState sets currentItem to the first item, and the null that follows makes the next
		// onStartContent refresh the counter, title and image.
		resetState();
		currentItem = null;
	}
	
	public void updateCounter() {
		AveGenAction action = new AveGenAction("setText");
		action.setTypeId("setText");
		// With 2 of 5 spots found, the text sent to the counter element is "2 / 5".
		action.setActionXml("<action typeId=\"setText\" name=\"setText\"><actionData text=\"" + foundCount + " / " + description.getHiddenThings().get(currentItem).size() + "\"/></action>");
		action.setContentId(description.getSpotCountReference());
		dispatchAction(action);
	}
	
	public void updateTitleAndImage() {
		AveGenAction action = new AveGenAction("setText");
		action.setTypeId("setText");
		action.setActionXml("<action typeId=\"setText\" name=\"setText\"><actionData text=\"" + currentItem.toString() + "\"/></action>");
		action.setContentId(description.getSpotTitleReference());
		dispatchAction(action);
	
		AveActionSetImageFileSource actionSetImageFileSource = new AveActionSetImageFileSource();
		actionSetImageFileSource.setFileSource(currentItem.getImage());
		actionSetImageFileSource.setContentId(description.getModelReference());
		dispatchAction(actionSetImageFileSource);
	}
	/**
	 * For every item, each of its spots gets a set-tap-actions action limited to one execution.
	 * Spots of other items get an empty list and do nothing when tapped. Spots of the current item
	 * get notifyHAS first, then the spot's and the item's own actions, then a switch to the marker
	 * image. One notifyHAS action object is shared by all spots of an item.
	 */
	void prepareItemActions() {
		foundCount = 0;
		Map<HiddenThingItem, List<HiddenThingSpot>> hiddenThings = description.getHiddenThings();
		for (HiddenThingItem item: description.getItems()) {
			
			
			boolean isCurrent = item.equals(currentItem);
			
			AveGenAction action = new AveGenAction("notifyHAS");
			action.setContentId(description.getID());
			action.setActionXml("<action typeId=\"notifyHAS\" name=\"notifyHAS\"></action>");
			
			for (HiddenThingSpot spot : hiddenThings.get(item)) {
				AveActionSetImageFileSource actionSetImageFileSource = new AveActionSetImageFileSource();
				actionSetImageFileSource.setFileSource(description.getMarker());
				actionSetImageFileSource.setContentId(spot.getReference());
				
				List<AveActionDescription> tapActions = new ArrayList<AveActionDescription>();
				AveActionSetTapActions actionSetTapActions = new AveActionSetTapActions();
				actionSetTapActions.setNumberOfExecutions(1);
				actionSetTapActions.setContentId(spot.getReference());
				actionSetTapActions.setTapActions(tapActions);
				
				if (isCurrent) {
					tapActions.add(action);
					tapActions.addAll(spot.getTapActions());
					tapActions.addAll(currentItem.getTapActions());
					tapActions.add(actionSetImageFileSource);
					
				}
				dispatchAction(actionSetTapActions);
			}
		}
	}

	@Override
	public void postAction(View view, final AveGenAction action) {
		
		// The runner is started through the handler, and its result is delivered to onActionResult
		// on this object.
		Runnable p = new Runnable()
		{
			@Override
			public void run()
			{
				ActionRunner runner = new ActionRunner(action);
				runner.setResultListener(LEHideAndSeek.this);
				runner.execute();
			}
		};
		
		handler.post(p);
	}

	@Override
	public void onActionResult(AveGenAction action, List<Map<String, String>> content) {
		if (action.getActionName().equals("notifyHAS")) {
			// A spot is armed for one execution only, so each spot adds to the count at most once
			// until the actions are prepared again.
			foundCount ++;
			
			// found all items ?
			if (foundCount == description.getHiddenThings().get(currentItem).size()) {
				// When the last item is done, the index equals the item count and the finished
				// actions run instead of a move to a next item.
				int currentIndex = description.getItems().indexOf(currentItem) + 1;
				if (currentIndex >= description.getItems().size()) {
					dispatchActions(description.getFinishedActions());
				} else {
					currentItem = description.getItems().get(currentIndex);	
					prepareItemActions();
					updateCounter();
					updateTitleAndImage();
				}
				
			} else {
				updateCounter();
			}
		} else if (action.getActionName().equals("reset")) {
			// The reset actions are dispatched first, then all spots are cleared and the game
			// restarts at the first item.
			dispatchActions(description.getResetActions());
			resetState();
			updateTitleAndImage();
			updateCounter();
			
		}
	}

	/**
	 * Clears every spot's image by giving it an empty FileSource. It then makes the first item
	 * current and re-arms the spots, which also sets foundCount back to zero.
	 */
	private void resetState() {
		AveActionSetImageFileSource actionSetImageFileSource = new AveActionSetImageFileSource();
		actionSetImageFileSource.setFileSource(new FileSource());
		
		Map<HiddenThingItem, List<HiddenThingSpot>> hiddenThings = description.getHiddenThings();
		for (List<HiddenThingSpot> spots : hiddenThings.values()) {
			for (HiddenThingSpot spot : spots) {
				
				actionSetImageFileSource.setContentId(spot.getReference());
				dispatchAction(actionSetImageFileSource);
			}
		}
		
		currentItem = description.getItems().get(0);
		prepareItemActions();
	}
}
