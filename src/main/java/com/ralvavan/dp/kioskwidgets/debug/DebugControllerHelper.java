package com.ralvavan.dp.kioskwidgets.debug;

import android.app.Activity;

/**
 * Gives the debug controller the activities it opens.
 */
public interface DebugControllerHelper {

	/**
	 * @return the activity of the request report
	 */
	Class<? extends Activity> getReportingActivityClass();
}
