package com.ralvavan.dp.kioskwidgets.debug;

import android.app.Activity;
import android.os.Bundle;

import com.ralvavan.dp.kioskwidgets.monitoring.ProfiledMonitor;
import com.ralvavan.dp.kioskwidgets.reporting.packet.PacketReportActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The testers' debug screen, opened by its intent: device id, crash, request monitoring and its
 * report.
 */
public class DebugActivity extends Activity implements DebugControllerHelper {

	private DebugController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the one who opens this screen is a tester: the packets show the tester's fields today
		ProfiledMonitor.setProfile(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), ProfiledMonitor.MonitoringProfile.TESTER);
		// The view is made before the controller, which takes it.
		DebugView view = new DebugView(this);
		setContentView(view);
		// The activity is both the controller's host and its helper, giving it the report screen's
		// class.
		controller = new DebugController(new DebugViewModel(this), view, this, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The controller is told each time the screen comes back, for example after returning from
		// the report.
		controller.onResume();
	}

	@Override
	public Class<? extends Activity> getReportingActivityClass() {
		// The request report opened from the debug screen.
		return PacketReportActivity.class;
	}
}
