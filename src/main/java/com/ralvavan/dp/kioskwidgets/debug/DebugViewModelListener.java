package com.ralvavan.dp.kioskwidgets.debug;

/**
 * Told of the changes of a DebugViewModel.
 */
public interface DebugViewModelListener {

	/**
	 * Called after setMonitor, with the model already updated.
	 */
	void onMonitoringChanged(DebugViewModel model);

	void onHasDatabaseChanged(DebugViewModel model);

	void onCanViewReportChanged(DebugViewModel model);

	void onCanSendDeviceId(DebugViewModel model);
}
