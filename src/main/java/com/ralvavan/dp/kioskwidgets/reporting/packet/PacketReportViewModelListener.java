/*
 * Callbacks fired by PacketReportViewModel's setters; when the headers change, the header callback
 * comes first and the list callback follows.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

/**
 * Told of the changes of a PacketReportViewModel.
 */
public interface PacketReportViewModelListener {

    void onPacketReportViewModelListChanged(PacketReportViewModel packetReportViewModel);

    void onPacketReportViewModelMonitoredDetailChanged(PacketReportViewModel packetReportViewModel);

    void onPacketReportViewModelHeaderChanged(PacketReportViewModel packetReportViewModel);

    void onPacketReportViewModelFilterChanged(PacketReportViewModel packetReportViewModel);
}
