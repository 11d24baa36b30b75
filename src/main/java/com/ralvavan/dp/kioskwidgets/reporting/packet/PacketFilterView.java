/*
 * Inflates the report's filter bar into itself and fills the annotation spinner with the choices
 * from a string array resource. The owner reads the column button and the spinner through the
 * getters to attach its handlers; the view itself reacts to nothing.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ralvavan.dp.kioskwidgets.R;

/**
 * The filter bar of the packet report: the column chooser and the annotation filter (any,
 * annotated, not annotated; the item id is the choice).
 */
public class PacketFilterView extends LinearLayout {

    private final Button columnButton;
    private final Spinner annotatedSpinner;

    public PacketFilterView(Context context) {
        super(context);
        // Passing this as root with attach set to true puts the inflated children directly inside
        // this layout, so findViewById below can find them.
        LayoutInflater.from(context).inflate(R.layout.afdpkw_monitoring_report_filter, this, true);
        columnButton = (Button) findViewById(R.id.monitoring_report_filter_columns);
        annotatedSpinner = (Spinner) findViewById(R.id.monitoring_report_filter_annoted);
        // Spinner positions follow the order of the array resource, so that order must stay in
        // step with the annotation choices that the position selects.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.af_monitoring_report_filter_annotation,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        annotatedSpinner.setAdapter(adapter);
    }

    public Button getColumnButton() {
        return columnButton;
    }

    public Spinner getAnnotatedSpinner() {
        return annotatedSpinner;
    }
}
