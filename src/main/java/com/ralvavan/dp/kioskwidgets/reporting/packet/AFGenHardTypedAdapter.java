/*
 * Binds the report's row models to MonitoredPacketRowView rows by passing the rows and row class
 * unchanged to the generic AFGenAdapter.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

import android.content.Context;

import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.List;

/**
 * The adapter of the packet report's rows.
 */
public class AFGenHardTypedAdapter extends AFGenAdapter<MonitoredPacketRowModel> {

    public AFGenHardTypedAdapter(Context context, List<MonitoredPacketRowModel> rows, Class<MonitoredPacketRowView> rowClass) {
        super(context, rows, rowClass);
    }
}
