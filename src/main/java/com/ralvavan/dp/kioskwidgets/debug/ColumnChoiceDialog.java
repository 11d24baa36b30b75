package com.ralvavan.dp.kioskwidgets.debug;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Lets the user choose the columns to show, by their labels.
 */
public class ColumnChoiceDialog<T> extends MultipleChoiceAlertDialog<T> {

	/**
	 * Its iteration order is the order in which the dialog lists the labels.
	 */
	private final LinkedHashMap<T, String> columnToLabel;

	public ColumnChoiceDialog(Activity activity, LinkedHashMap<T, String> columnToLabel) {
		super(activity, "Columns");
		this.columnToLabel = columnToLabel;
	}

	/**
	 * Shows the labels in the map's order, the provider's shown columns checked; the provider
	 * gets the chosen columns when the dialog closes.
	 */
	public void showDialog(ColumnChoiceProvider<T> provider, DialogInterface.OnDismissListener dismissListener) {
		LinkedList<String> labels = new LinkedList<String>(columnToLabel.values());
		List<String> shown = new ArrayList<String>();
		// A shown column that is not a key of the map adds a null label.
		for (T column : provider.provideShownColumn()) shown.add(columnToLabel.get(column));
		Map<String, T> labelToColumn = new HashMap<String, T>();
		// This reverse map needs distinct labels: with a repeated label, the column that comes
		// later in the map wins.
		for (Map.Entry<T, String> entry : columnToLabel.entrySet()) labelToColumn.put(entry.getValue(), entry.getKey());
		// The dialog works on labels, and labelToColumn turns the checked labels back into columns
		// for the provider.
		getDialog(labels, shown, labelToColumn, dismissListener, provider).show();
	}
}
