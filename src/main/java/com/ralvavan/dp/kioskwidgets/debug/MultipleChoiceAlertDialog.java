package com.ralvavan.dp.kioskwidgets.debug;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 
 * Simple AlertDialog for multiple selection
 *
 * @param <T> type associated to choices
 */
public class MultipleChoiceAlertDialog<T> extends AlertDialog.Builder implements
		DialogInterface.OnDismissListener, DialogInterface.OnMultiChoiceClickListener {

	private String title;
	/**
	 * List containing indexes of the selected elements
	 */
	List<Integer> selected = null;

	/**
	 * The keys of items, keys and items are linked by indexes of the list
	 */
	LinkedList<String> keys = null;

	/**
	 * Values associated with keys
	 */
	Map<String, T> itemValues = null;

	/**
	 * Listener of the result of the dialog
	 */
	private OnMultipleChoiceResultListener<T> resultListener = null;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            application context
	 */
	public MultipleChoiceAlertDialog(Context context) {
		super(context);
		initLists("Please choose");
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the context
	 * @param title the title of the dialog
	 */
			
	public MultipleChoiceAlertDialog(Context context, String title) {
		super(context);
		initLists(title);
	}

	/**
	 * Method to initialize the two attributes lists (selected elements and keys)
	 * 
	 * @param title the title of the dialog
	 */
	private void initLists(String title) {
		keys = new LinkedList<String>();
		selected = new ArrayList<Integer>();
		this.title = title;
	}

	/**
	 * Set item according to the given list of String
	 * 
	 * @param keys
	 *            the keys of element to display in multiple choice dialog
	 * @param selectedKeys
	 *            the selected elements
	 * @param itemValues
	 *            a map containing values of the selected keys
	 * @param dismissListener
	 *            a listener when the dialog is closed
	 * @param resultListener
	 *            listener of results
	 * @return dialog displaying the given keys with selected elements
	 */
	public AlertDialog getDialog(LinkedList<String> keys,
			List<String> selectedKeys, Map<String, T> itemValues,
			DialogInterface.OnDismissListener dismissListener,
			OnMultipleChoiceResultListener<T> resultListener) {

		// The caller's list is kept by reference. Selection indexes refer to its positions, so it
		// must not change while the dialog is open.
		this.keys = keys;
		this.itemValues = itemValues;
		LinkedList<Boolean> keysEnabled = new LinkedList<Boolean>();
		// Indexes from a previous dialog are dropped so they cannot mix with the new key list.
		selected.clear();
		for (String objectKey : keys) {
			if (selectedKeys.contains(objectKey)) {
				keysEnabled.add(true);
			} else {
				keysEnabled.add(false);
			}
		}

		CharSequence[] keyArray = keys.toArray(new CharSequence[keys
				.size()]);
		Boolean[] enabledArray = keysEnabled.toArray(new Boolean[keysEnabled
				.size()]);
		// The flags array starts with the given selected keys checked, and those same indexes seed
		// the selection list.
		boolean[] flag = new boolean[enabledArray.length];

		for (int i = 0; i < enabledArray.length; i++) {
			flag[i] = enabledArray[i];
			if (enabledArray[i]) {
				selected.add(i);
			}
		}

		super.setTitle(title);
		this.setMultiChoiceItems(keyArray, flag, this);
		AlertDialog dialog = create();
		
		// Without a custom dismiss listener, this builder's onDismiss reports the result. With
		// one, the result listener is never called.
		if(dismissListener == null) {
			dialog.setOnDismissListener(this);
		} else {
			dialog.setOnDismissListener(dismissListener);
		}

		// A null listener keeps any listener set earlier rather than clearing it.
		if (resultListener != null) {
			this.setOnMultipleChoiceDismiss(resultListener);
		}
		return dialog;

	}
	
	/**
	 * Getter for the title
	 * 
	 *@return the title of the dialog
	 */
	
	public String getTitle() {
		return title;
	}

	/**
	 * Setter for the title
	 * 
	 * @param title the title of the dialog
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public void setOnMultipleChoiceDismiss(
			OnMultipleChoiceResultListener<T> resultListener) {
		this.resultListener = resultListener;
	}

	/**
	 * Update selected list according to user actions
	 */
	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		// The dialog only reports changes, so the selection list mirrors the checkbox state one
		// click at a time.
		if (isChecked) {
			selected.add(which);
		} else {
			if (selected.contains(which)) {
				// The cast to Integer removes by value. Passing an int would remove by position.
				selected.remove((Integer) which);
			}
		}
	}

	/**
	 * 
	 * @return a list containing the indexes of selected elements
	 */
	public List<Integer> getSelected() {
		return selected;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (resultListener != null) {
			resultListener.onMultipleChoiceResult(getSelectedItems());
		}
	}

	/**
	 * @return a list of the values associated with the selected keys
	 */
	private LinkedList<T> getSelectedItems() {

		LinkedList<T> selectedItems = new LinkedList<T>();
		// Starts at -1 so the first key gets index 0 after the increment. Selected keys with no
		// entry in the value map are skipped.
		int i = -1;
		
		for (String key : keys) {
			i++;
			if (selected.contains(i) && itemValues.containsKey(key)) {
				selectedItems.add(itemValues.get(key));
			}
		}
		return selectedItems;
	}
}
