package com.ralvavan.dp.reader.layoutelements.actionconcentrator;

import android.content.Context;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.ActionResultListener;
import com.ralvavan.dp.reader.layoutelements.LEDefault;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEActionConcentratorDescription;

import java.util.List;

/**
 * Layout element which parses a generic action in the background and then
 * starts the action list referenced by the parsed action id.
 */
public class LEActionConcentrator extends LEDefault implements ActionResultListener<String>  {
	
	/**
	 * Simple Constructor.
	 */
	public LEActionConcentrator(Context context) {
		super(context);
	}

	/**
	 * Posts to the handler so that the parse task is always created and started from the handler's
	 * thread, whichever thread calls this.
	 */
	public void startAction(final AveGenAction action){
		
		final Runnable parseGenAction = new Runnable() {
			
			@Override
			public void run() {
				GenActionParseTask genActionParseTask = new GenActionParseTask(action);
				genActionParseTask.setListener(LEActionConcentrator.this);
				genActionParseTask.execute();
			}
		};
		
		handler.post(parseGenAction);
		
	}
	
	/**
	 * Only the first parsed id is used. Its action list from the description is dispatched.
	 */
	@Override
	public void handleActionData(AveGenAction action, List<String> dataList){
		// An empty or null result starts nothing.
		if(dataList != null && dataList.size() > 0)
			dispatchActions(((LEActionConcentratorDescription)getLayoutElementDescription()).getAveActionsList(dataList.get(0)));
	}
	
	@Override
	public void onViewAction(View caller, AveGenAction action)
	{
		startAction(action);
	}

}
