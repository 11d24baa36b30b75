package com.ralvavan.dp.kioskwidgets.debug;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;

import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.share.DefaultShare;
import com.ralvavan.utils.share.ShareServiceFactory;

import java.lang.ref.WeakReference;

public class DebugController implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, DebugViewModelListener {

	/**
	 * The view on witch to perform actions
	 */
	DebugView view;

	/**
	 * The view model holding debug view props
	 */
	DebugViewModel viewModel;

	/**
	 * The activity that contain this controller
	 */
	WeakReference<Activity> activityRef;

	/**
	 * Helper that contain activity classes
	 */
	DebugControllerHelper helper;

	/**
	 * Constructor
	 * @param viewModel
	 *            datas for the view
	 * @param view
	 *            the view to display
	 * @param activity
	 *            the activity containing this controller
	 * @param helper
	 *            helper containing activity classes
	 */
	public DebugController(DebugViewModel viewModel, DebugView view,
			Activity activity, DebugControllerHelper helper) {
		this.viewModel = viewModel;
		this.view = view;
		// Held weakly so the controller does not keep a finished activity alive. Every use checks
		// it for null first.
		activityRef = new WeakReference<Activity>(activity);
		// Model changes call back into this controller from here on, so the fields below should be
		// set before the model can fire.
		this.viewModel.setModelListener(this);
		this.helper = helper;

	}

	/**
	 * 
	 * @return the view that will be used by this controller
	 */
	public DebugView getView() {
		return view;
	}

	/**
	 * Click Listener
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == view.getShowRepportButton().getId()) {
			showReport();
		} else {
			if (v.getId() == view.getSendDeviceIdButton().getId()) {
				sendDeviceId();
			} else if (v.getId() == view.getCrashApplicationButton().getId()) {
				crash();
			}
		}

	}

	/**
	 * Check change listener for monitoring checkbox
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == view.getMonitoringCheckBox().getId()) {
			toggleMonitoring(isChecked);
		}
	}

	public void wipeDataBase() {
	}

	public void showReport() {
		Activity activity = activityRef.get();
		if (activity != null) {
			Intent intent = new Intent(activity,
					helper.getReportingActivityClass());
			// With CLEAR_TOP, an existing report activity in the task is brought forward and the
			// activities above it are cleared.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		}
	}

	public void toggleMonitoring(boolean activated) {
		viewModel.setMonitor(activated);

	}

	public void sendDeviceId() {
		Activity activity = activityRef.get();
		if (activity != null) {
			DefaultShare share = new DefaultShare(activity);
			share.addShareService(ShareServiceFactory.ShareServiceEnum.GMAIL);

			// Kept when the package lookup fails or the manifest label is a literal rather than a
			// resource (labelRes of 0).
			String appName = "unknow";
			try {
				PackageManager pm = activity.getPackageManager();
				Resources resources = activity.getResources();
				ApplicationInfo appInfo = pm.getApplicationInfo(
						activity.getPackageName(), 0);
				int labelRes = appInfo.labelRes;
				if (labelRes != 0) {
					appName = resources.getString(labelRes);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			String bodyIntent = "<strong>Device id</strong> : "
					+ DeviceUtils.getOpenUDID(activity);
			String subject = "Reporting  from " + appName;
			CharSequence body = Html.fromHtml(bodyIntent);
			// The device id is sent as HTML, so it is rendered and escaped through Html.fromHtml.
			share.post(body, subject, null, null, null);
		}
	}

	private void crash() {
		throw new RuntimeException("Crash generated from debug activity");
	}

	@Override
	public void onMonitoringChanged(DebugViewModel model) {
		Activity activity = activityRef.get();
		if (activity != null) {
			SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(
					activity).edit();
			// Stored under the default preferences, not under SettingsManager's preference file.
			edit.putBoolean("pref_request_monitor", model.isActivated());
			edit.commit();
		}
	}

	@Override
	public void onHasDatabaseChanged(DebugViewModel model) {
		view.getWipeDataBaseButton().setEnabled(model.hasDatabase());
	}

	@Override
	public void onCanViewReportChanged(DebugViewModel model) {

	}

	@Override
	public void onCanSendDeviceId(DebugViewModel model) {
	}

	/**
	 * Listeners are attached before synchro, so setChecked on the checkbox reaches
	 * onCheckedChanged, which sets the model to the value it already holds.
	 */
	public void onResume() {
		bindListeners();
		synchro();
	}

	public void synchro() {
		view.getMonitoringCheckBox().setChecked(viewModel.isActivated());
		view.getWipeDataBaseButton().setEnabled(viewModel.hasDatabase());
	}

	private void bindListeners() {
		view.getShowRepportButton().setOnClickListener(this);
		view.getSendDeviceIdButton().setOnClickListener(this);
		view.getMonitoringCheckBox().setOnCheckedChangeListener(this);
		view.getCrashApplicationButton().setOnClickListener(this);
	}

}
