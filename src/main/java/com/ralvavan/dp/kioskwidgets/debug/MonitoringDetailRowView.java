package com.ralvavan.dp.kioskwidgets.debug;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.utils.adapter.AFItem;

import java.util.Map;

public class MonitoringDetailRowView extends AFItem<Map.Entry<String, String>> {

	TextView keyView;
	TextView valueView;

	public MonitoringDetailRowView(Context context) {
		super(context);
		bindViews();
	}

	private void bindViews() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.afdpkw_simple_entry_adapter_key_value_layout,
				this, true);

		keyView = (TextView) this
				.findViewById(R.id.monitoring_report_adapter_key_value_key);
		valueView = (TextView) this
				.findViewById(R.id.monitoring_report_adapter_key_value_value);
	}

	@Override
	public void updateModel(Map.Entry<String, String> model) {
		keyView.setText(model.getKey());
		valueView.setText(model.getValue());
		// Only the "Debug" row is cut to one line with an ellipsis, and the match is
		// case-sensitive. Since rows are recycled views, other keys get the default line settings
		// back.
		if (model.getKey().equals("Debug")) {
			valueView.setLines(1);
			valueView.setEllipsize(TextUtils.TruncateAt.END);
		} else {
			valueView.setMinLines(0);
			valueView.setMaxLines(Integer.MAX_VALUE);
			valueView.setEllipsize(null);
		}
	}

}
