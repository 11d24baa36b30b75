package com.ralvavan.dp.kioskwidgets.debug;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ralvavan.dp.kioskwidgets.monitoring.packet.RequestMonitor;

/**
 * State of the debug screen: whether request monitoring is on, and whether there is a database
 * to wipe.
 */
public class DebugViewModel {

	private DebugViewModelListener listener;
	private boolean activated;
	private boolean hasDatabase;

	/**
	 * Starts from the monitoring preference.
	 */
	public DebugViewModel(Context context) {
		// Monitoring is off when the preference was never set. setMonitor changes only this field,
		// not the preference.
		activated = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(RequestMonitor.PREF_REQUEST_MONITOR, false);
	}

	public void setModelListener(DebugViewModelListener listener) {
		this.listener = listener;
	}

	public boolean isActivated() {
		return activated;
	}

	/**
	 * Turns monitoring on or off; the listener is told.
	 */
	public void setMonitor(boolean activated) {
		this.activated = activated;
		// The listener is optional, and the change is kept even without one.
		if (listener != null) listener.onMonitoringChanged(this);
	}

	public boolean hasDatabase() {
		return hasDatabase;
	}
}
