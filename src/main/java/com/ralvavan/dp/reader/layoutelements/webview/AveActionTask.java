package com.ralvavan.dp.reader.layoutelements.webview;

import android.util.Log;

import com.ralvavan.dp.reader.layoutelements.ActionResultListener;
import com.ralvavan.dp.reader.model.DocumentLoader;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.utils.os.Task;

import java.io.IOException;
import java.util.Collections;

/**
 * Parses the XML of an action that a web page sends, off the UI thread; its listener, the web
 * element, then runs the action and gets the parsed list.
 */
public class AveActionTask extends Task<String, AveActionDescription> {

	/**
	 * Null until set; results that arrive with no listener are dropped.
	 */
	private ActionResultListener<AveActionDescription> listener;

	public AveActionTask(String actionXml) {
		super(actionXml);
	}

	public void setActionResultListener(ActionResultListener<AveActionDescription> listener) {
		this.listener = listener;
	}

	@Override
	public AveActionDescription doInBackground() {
		try {
			// An action from a page has no document folder, so the folder is null.
			return DocumentLoader.parseAction(_data, null);
		} catch (IOException e) {
			Log.w("AveActionTask", e.getMessage());
			// A failed parse yields null, which postExecute drops.
			return null;
		}
	}

	@Override
	public void postExecute(AveActionDescription result) {
		// Only generic actions reach the listener; setImage and mediaGoTo results end here, as
		// does null.
		if (!(result instanceof AveGenAction) || listener == null) return;
		listener.onViewAction(null, (AveGenAction) result);
		listener.handleActionData((AveGenAction) result, Collections.singletonList(result));
	}
}
