/*
 * Builds the packet report screen. It inflates the report layout into itself and creates the
 * filter, main and detail subviews, adding each to its container from that layout. It also fills a
 * header-to-label map from string resources in a fixed order. The controller reaches the subviews
 * and the map through the getters. showDetail shows or hides the detail container depending on
 * whether a packet is given.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.dp.kioskwidgets.debug.MonitoredReportDetailView;
import com.ralvavan.dp.kioskwidgets.monitoring.Monitored;

import java.util.LinkedHashMap;

public class PacketReportView extends LinearLayout {

    //packets headers
    public final LinkedHashMap<PacketReportViewModel.PacketHeader, String> _headerToLabel = new LinkedHashMap<>();

    /**
     * These stay null until setUpViews runs in the constructor.
     */
    LinearLayout detailContainer = null;
    LinearLayout filterContainer = null;
    LinearLayout mainContainer = null;

    PacketMainView mainView = null;
    PacketFilterView filterView = null;
    MonitoredReportDetailView detailView = null;

    public PacketReportView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this lets setUpViews find the containers with findViewById.
        inflater.inflate(R.layout.afdpkw_monitoring_report_layout, this, true);

        setUpViews();

    }

    private void setUpViews() {

        Resources resources = getResources();
        // The LinkedHashMap keeps this insertion order, which is the order the column dialog
        // receives the headers in.
        _headerToLabel.put(PacketReportViewModel.PacketHeader.ID, resources.getString(R.string.af_monitoring_report_packet_model_header_label_id));
        _headerToLabel.put(PacketReportViewModel.PacketHeader.DATE, resources.getString(R.string.af_monitoring_report_packet_model_header_label_date));
        _headerToLabel.put(PacketReportViewModel.PacketHeader.URL, resources.getString(R.string.af_monitoring_report_packet_model_header_label_url));
        _headerToLabel.put(PacketReportViewModel.PacketHeader.DATA, resources.getString(R.string.af_monitoring_report_packet_model_header_label_data));
        _headerToLabel.put(PacketReportViewModel.PacketHeader.SOURCE, resources.getString(R.string.af_monitoring_report_packet_model_header_label_source));
        _headerToLabel.put(PacketReportViewModel.PacketHeader.CODE, resources.getString(R.string.af_monitoring_report_packet_model_header_label_code));
        _headerToLabel.put(PacketReportViewModel.PacketHeader.TARGET, resources.getString(R.string.af_monitoring_report_packet_model_header_label_target));
        _headerToLabel.put(PacketReportViewModel.PacketHeader.RESPONSE, resources.getString(R.string.af_monitoring_report_packet_model_header_label_response));

        filterContainer = (LinearLayout) findViewById(R.id.monitoring_report_filter_container);
        filterView = new PacketFilterView(getContext());
        filterContainer.addView(filterView);

        mainContainer = (LinearLayout) findViewById(R.id.monitoring_report_main_container);
        mainView = new PacketMainView(getContext());
        mainContainer.addView(mainView);

        detailView = new MonitoredReportDetailView(getContext());
        // The detail container starts with whatever visibility the layout gives it; after that,
        // only showDetail changes it.
        detailContainer = (LinearLayout) findViewById(R.id.monitoring_report_detail_container_bibu);
        detailContainer.addView(detailView);
    }

    /**
     * Getters
     */
    public PacketMainView getMainView() {return mainView;}

    public PacketFilterView getFilterView() {return filterView;}

    public MonitoredReportDetailView getDetailView() {return detailView;}

    /**
     * Returns the live map rather than a copy, so changes made through it affect this view.
     */
    public LinkedHashMap<PacketReportViewModel.PacketHeader, String> getHeaderTolabel() {return _headerToLabel;}

    /**
     * Utils
     */
    public void showDetail(Monitored monitored) {
        // A null packet hides the pane. Any other packet first refreshes the detail content and
        // then shows the pane, and visibility is set only when it actually changes.
        if (monitored == null) {
            if (detailContainer.getVisibility() == View.VISIBLE) {
                detailContainer.setVisibility(View.GONE);
            }
        } else {
            detailView.update(monitored);
            if (detailContainer.getVisibility() == View.GONE) {
                detailContainer.setVisibility(View.VISIBLE);
            }
        }
    }
}
