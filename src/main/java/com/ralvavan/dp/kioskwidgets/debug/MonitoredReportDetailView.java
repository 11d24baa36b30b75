package com.ralvavan.dp.kioskwidgets.debug;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.dp.kioskwidgets.monitoring.Monitored;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * View displaying a summary a monitored item
 * 
 * 
 */
public class MonitoredReportDetailView extends LinearLayout {

	/**
	 * Listview of informations
	 */
	ListView infoList = null;

	/**
	 * Buttons
	 */
	Button closeButton = null;
	Button emailButton = null;
	Button annotateButton = null;

	AFGenAdapter<Map.Entry<String, String>> adapter;

	Monitored monitored = null;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            application context
	 */
	public MonitoredReportDetailView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.afdpkw_monitoring_report_monitored_detail,
				this, true);

		bindViews();
	}

	/**
	 * Method to bind views
	 */
	private void bindViews() {
		infoList = (ListView) findViewById(R.id.monitoring_report_detail_infos);
		closeButton = (Button) findViewById(R.id.monitoring_report_detail_action_close);
		emailButton = (Button) findViewById(R.id.monitoring_report_detail_action_email);
		annotateButton = (Button) findViewById(R.id.monitoring_report_detail_action_annotate);
	}

	/**
	 * Update the view with the given monitored item
	 * 
	 * @param monitored
	 */
	public void update(Monitored monitored) {
		// A null item is ignored and the previous content stays on screen.
		if (monitored != null) {
			this.monitored = monitored;
			populate();
		}

	}

	private void populate() {
		Map<String, String> values = supplyInfos(monitored);
		// A new adapter is built on every update, and rows follow the iteration order of the map
		// returned by getInfos.
		adapter = new AFGenAdapter<Map.Entry<String, String>>(getContext(),
				new ArrayList<Map.Entry<String, String>>(values.entrySet()),
				MonitoringDetailRowView.class);
		infoList.setAdapter(adapter);

		// The button label shows the opposite action: unannotate when the item is already
		// annotated.
		toggleAnnotationText(monitored.isAnnotated());
	}

	/**
	 * 
	 * @param monitored
	 *            the monitored item to display
	 * @return the informations of the given monitored item as a map where each
	 *         entries represent one row
	 */
	public Map<String, String> supplyInfos(Monitored monitored) {
		return monitored.getInfos();
	}

	/**
	 * 
	 * @return close button of the view
	 */
	public Button getCloseButton() {
		return closeButton;
	}

	/**
	 * 
	 * @return email button of the view
	 */
	public Button getEmailButton() {
		return emailButton;
	}

	/**
	 * 
	 * @return annotate button of the view
	 */
	public Button getAnnotateButton() {
		return annotateButton;
	}

	/**
	 * Update annotation text on button
	 * 
	 * @param isAnnotated
	 */
	public void toggleAnnotationText(boolean isAnnotated) {
		if (isAnnotated) {
			annotateButton
					.setText(R.string.af_monitoring_report_detail_action_unannotate);
		} else {
			annotateButton
					.setText(R.string.af_monitoring_report_detail_action_annotate);
		}
	}
}
