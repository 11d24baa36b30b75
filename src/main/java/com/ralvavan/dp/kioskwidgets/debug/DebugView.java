package com.ralvavan.dp.kioskwidgets.debug;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.kioskwidgets.R;

public class DebugView extends LinearLayout {

	/**
	 * Buttons
	 */
	private CheckBox monitoringCheckBox = null;
	private Button wipeDataBaseButton = null;

	private Button showReportButton = null;

	private Button sendDeviceIdButton = null;
	private Button crashApplicationButton = null;

	/**
	 * View group containing monitoring checkbox
	 */
	private FrameLayout monitoringLayout = null;

	/**
	 * Constructor. Each method call is necessary for the view configuration
	 * 
	 * @param context
	 *            the context
	 */
	public DebugView(Context context) {
		
		super(context);
		// The steps run in order: inflate first, then look up children, then hide. Otherwise the
		// lookups return null.
		initView();

	}

	/**
	 * Method to inflate the view
	 */
	private void inflateLayout() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Attaches to this LinearLayout, so the layout's children become direct descendants found
		// by findViewById.
		inflater.inflate(R.layout.afdpkw_debug_layout, this, true);
	}

	/**
	 * Method to bind views
	 */
	private void bindViews() {
		monitoringCheckBox = (CheckBox) this
				.findViewById(R.id.debug_popup_toggle_monitoring);
		wipeDataBaseButton = (Button) this
				.findViewById(R.id.debug_popup_wide_database);
		showReportButton = (Button) this
				.findViewById(R.id.debug_popup_show_report);
		sendDeviceIdButton = (Button) this
				.findViewById(R.id.debug_popup_send_device_id);
		crashApplicationButton = (Button) this
				.findViewById(R.id.debug_generate_crash);
		monitoringLayout = (FrameLayout) this
				.findViewById(R.id.debug_monitoring_layout);
	}

	/**
	 * Method to init the view
	 */
	private void initView() {
		inflateLayout();
		bindViews();
		// The monitoring section always starts hidden, while its checkbox stays bound and usable
		// in code.
		hideMonitoringLayout();
	}

	private void hideMonitoringLayout() {
		monitoringLayout.setVisibility(View.GONE);
	}

	/**
	 * 
	 * @return the wipe data base button of the view
	 */
	public Button getWipeDataBaseButton() {
		return wipeDataBaseButton;
	}

	/**
	 * 
	 * @return the show report button of the view
	 */
	public Button getShowRepportButton() {
		return showReportButton;
	}

	/**
	 * 
	 * @return the send device id button
	 */
	public Button getSendDeviceIdButton() {
		return sendDeviceIdButton;
	}

	/**
	 * 
	 * @return the monitoring checkbox of the view
	 */
	public CheckBox getMonitoringCheckBox() {
		return monitoringCheckBox;
	}

	/**
	 * 
	 * @return the crash application button of the view
	 */
	public Button getCrashApplicationButton() {
		return crashApplicationButton;
	}

}
