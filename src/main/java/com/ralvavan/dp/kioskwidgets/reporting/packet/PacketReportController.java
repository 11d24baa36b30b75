/*
 * Connects PacketReportView to PacketReportViewModel. It wires the view's listeners in init, turns
 * clicks and selections into view-model changes, and answers view-model callbacks by updating the
 * list, header, detail pane and checked row. Packet retrieval runs on a background thread that
 * filters RequestMonitor's packets by the annotation state captured at call time. The result is
 * posted back through SafeHandler, where a counter drops results from older runs. Sharing sends
 * one packet's HTML, or the whole report file, through DefaultShare with the GMAIL service. The
 * activity is held weakly, and actions that need it do nothing once it is gone.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;

import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.dp.kioskwidgets.debug.ColumnChoiceDialog;
import com.ralvavan.dp.kioskwidgets.debug.ColumnChoiceProvider;
import com.ralvavan.dp.kioskwidgets.monitoring.Monitored;
import com.ralvavan.dp.kioskwidgets.monitoring.packet.MonitoredPacket;
import com.ralvavan.dp.kioskwidgets.monitoring.packet.RequestMonitor;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.FilterUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.share.DefaultShare;
import com.ralvavan.utils.share.ShareServiceFactory;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PacketReportController implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener,
        ColumnChoiceProvider<PacketReportViewModel.PacketHeader>,
        PacketReportViewModelListener {

    PacketReportViewModel viewModel;
    Context context;
    PacketReportView view;
    /**
     * Only the column dialog and sharing need the activity, and both check for null first.
     */
    WeakReference<Activity> activityRef;
    /** The number of packet retrievals started, on the UI thread. */
    int retrievals;

    public PacketReportController(PacketReportViewModel viewModel, PacketReportView view, Context context, Activity activity) {
        this.viewModel = viewModel;
        this.context = context;
        this.view = view;
        this.activityRef = new WeakReference<>(activity);

        // From here on, every view-model change calls back into this controller.
        this.viewModel.setPacketReportViewModelListener(this);

        init();
    }

    protected void init() {
        // The adapter is backed by the view model's row model list and uses MonitoredPacketRowView
        // for its rows.
        AFGenHardTypedAdapter adapter = new AFGenHardTypedAdapter(context, viewModel.getPacketsRowModels(), MonitoredPacketRowView.class);
        view.getMainView().setAdapter(adapter);
        // The header is drawn once from the current headers; later changes arrive through
        // onPacketReportViewModelHeaderChanged.
        view.getMainView().refreshHeader(viewModel.getHeaders());


        view.getMainView().getMonitoredPacketsListView().setOnItemClickListener(this);

        view.getFilterView().getColumnButton().setOnClickListener(this);
        view.getFilterView().getAnnotatedSpinner().setOnItemSelectedListener(this);

        view.getDetailView().getCloseButton().setOnClickListener(this);
        view.getDetailView().getAnnotateButton().setOnClickListener(this);
        view.getDetailView().getEmailButton().setOnClickListener(this);

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Only the annotation spinner is handled; its item id maps through
        // convertToAnnotationState, so id 1 selects ANNOTATED.
        if (adapterView.getId() == R.id.monitoring_report_filter_annoted) {
            viewModel.setAnnoted(convertToAnnotationState((int) id));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onClick(View v) {

        // Clicks are dispatched by comparing the clicked id with the ids of the view's buttons.
        if (v.getId() == view.getFilterView().getColumnButton().getId()) {
            Activity activity = activityRef.get();
            if (activity != null) {
                // The dialog reads the current columns through provideShownColumn and returns the
                // user's choice through onMultipleChoiceResult.
                ColumnChoiceDialog<PacketReportViewModel.PacketHeader> dialog = new ColumnChoiceDialog<PacketReportViewModel.PacketHeader>(activity, view.getHeaderTolabel());
                dialog.showDialog(this, null);
            }

        } else if (v.getId() == view.getDetailView().getCloseButton().getId()) {
            // Clearing the detail hides the pane and the row check through
            // onPacketReportViewModelMonitoredDetailChanged.
            viewModel.setDetail(null);

        } else if (v.getId() == view.getDetailView().getAnnotateButton().getId()) {
            if (viewModel.getDetail() != null) {
                // The flag is flipped on the packet itself; refresh then reruns retrieval so the
                // annotation filter sees the new value.
                viewModel.getDetail().setAnnotated(!viewModel.getDetail().isAnnotated());
                view.getDetailView().toggleAnnotationText(viewModel.getDetail().isAnnotated());
                refresh();
            }

        } else if (v.getId() == view.getDetailView().getEmailButton().getId()) {
            if (viewModel.getDetail() != null) {
                shareDetail(viewModel.getDetail());
            }

        }

    }

    @Override
    public void onMultipleChoiceResult(LinkedList<PacketReportViewModel.PacketHeader> choices) {
        viewModel.setHeaders(choices);
    }

    @Override
    public List<PacketReportViewModel.PacketHeader> provideShownColumn() {
        return viewModel.getHeaders();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        try {
            // A click whose item is not a row model, or is null, throws here, and the catch below
            // clears the detail.
            MonitoredPacketRowModel model = (MonitoredPacketRowModel) adapterView.getItemAtPosition(position);
            viewModel.setDetail(model.getMonitoredPacket());
        } catch (Exception e) {
            viewModel.setDetail(null);
        }

    }

    @Override
    public void onPacketReportViewModelListChanged(PacketReportViewModel packetReportViewModel) {
        // After the list changes, the old checked position may point at another packet, so the
        // check is cleared and then put back on the row holding the detail packet, if that row is
        // still listed.
        view.getMainView().getAdapter().notifyDataSetChanged();

        clearRowSelection();
        if (viewModel.getDetail() != null) {
            int position = findDetailPosition();
            if (position != -1) {
                selectRow(position);
            }
        }
    }

    @Override
    public void onPacketReportViewModelMonitoredDetailChanged(PacketReportViewModel packetReportViewModel) {
        view.showDetail(packetReportViewModel.getDetail());
        // Whenever the detail goes away, the highlighted row is cleared as well.
        if (packetReportViewModel.getDetail() == null) {
            clearRowSelection();
        }
    }

    @Override
    public void onPacketReportViewModelHeaderChanged(PacketReportViewModel packetReportViewModel) {
        view.getMainView().refreshHeader(packetReportViewModel.getHeaders());
    }

    @Override
    public void onPacketReportViewModelFilterChanged(PacketReportViewModel packetReportViewModel) {
        // Any filter change rereads the packets from the monitor.
        retrievePackets();
    }

    public void refresh() {
        retrievePackets();
    }

    public void retrievePackets() {
        // Each run takes the next number; for example, if run 1 finishes after run 2 has started,
        // its 1 no longer equals retrievals (2) and its list is dropped.
        final int retrieval = ++retrievals;
        // Captured on the calling thread so the worker never reads the view model.
        final PacketReportViewModel.AnnotationState annoted = viewModel.getAnnoted();

        Thread retrieving = new Thread(new Runnable() {
            @Override
            public void run() {

                // A packet passes when the state is ANY, or when its annotated flag matches
                // ANNOTATED or UNANNOTATED.
                FilterUtils.Filter<MonitoredPacket> annotationFilter = new FilterUtils.Filter<MonitoredPacket>().addFilter(new FilterUtils.Filter<MonitoredPacket>() {
                    @Override
                    public boolean apply(MonitoredPacket toFilter) {

                        // The view model's state is read once, when the run starts; a change made
                        // during a run starts another run through the filter-changed callback.
                        if (annoted == PacketReportViewModel.AnnotationState.ANY
                                ||
                                (annoted == PacketReportViewModel.AnnotationState.ANNOTATED
                                        && toFilter.isAnnotated()
                                )
                                ||
                                (annoted == PacketReportViewModel.AnnotationState.UNANNOTATED
                                        && !toFilter.isAnnotated()
                                )

                                ) {
                            return true;
                        }

                        return false;

                    }
                });

                // The annotation filter is wrapped in a filter using the ALL strategy.
                FilterUtils.Filter<MonitoredPacket> allFilters = new FilterUtils.Filter<MonitoredPacket>()
                        .addFilter(annotationFilter).strategy(FilterUtils.FilterStrategy.ALL);

                // The filtered packets are copied into a new list on the worker thread before
                // being handed over.
                final ArrayList<MonitoredPacket> allPackets = new ArrayList<MonitoredPacket>(CollectionsUtils.filter(RequestMonitor.getInstance().getMonitored(), allFilters));

                // The result is handed back through SafeHandler, where the run number is compared
                // with retrievals.
                SafeHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (retrieval == retrievals) viewModel.setPackets(allPackets);
                    }
                });
            }
        });

        // Each call starts a new thread and nothing cancels earlier ones; only the result of the
        // latest run is kept.
        retrieving.setPriority(Thread.NORM_PRIORITY - 1);
        // The thread is started one step below normal priority so filtering competes less with
        // other work.
        retrieving.start();

    }

    private void selectRow(int rowId) {
        // Takes a ListView position, which counts the header row.
        view.getMainView().getMonitoredPacketsListView().setItemChecked(rowId, true);
    }

    private int findDetailPosition() {

        // Matches rows by comparing their request id with the detail's; callers have already
        // checked that the detail is non-null.
        List<MonitoredPacketRowModel> result = new ArrayList<>(CollectionsUtils.filter(viewModel.getPacketsRowModels(), new FilterUtils.Filter<MonitoredPacketRowModel>() {
            @Override
            public boolean apply(MonitoredPacketRowModel toFilter) {
                if (toFilter.getMonitoredPacket().getRequestId() == viewModel.getDetail().getRequestId()) {
                    return true;
                }
                return false;
            }
        }));

        // Only one match gives a position: a match at index 3 becomes list position 4, while zero
        // or several matches return -1 and no row is checked.
        if (result.size() == 1 && viewModel.getPacketsRowModels().contains(result.get(0))) {
            //add 1 because of the header listview
            return viewModel.getPacketsRowModels().indexOf(result.get(0)) + 1;
        } else {
            return -1;
        }

    }

    private void clearRowSelection() {
        int checkedItemPosition = view.getMainView().getMonitoredPacketsListView().getCheckedItemPosition();
        // Values of zero or less are skipped, which covers the header at 0 and -1 when nothing is
        // checked.
        if (checkedItemPosition > 0) {
            view.getMainView().getMonitoredPacketsListView().setItemChecked(checkedItemPosition, false);
        }
    }

    private void shareDetail(Monitored packet) {

        Activity activity = activityRef.get();

        if (activity != null) {
            String subject = buildReportSubject();

            DefaultShare ds = new DefaultShare(activity);
            ds.addShareService(ShareServiceFactory.ShareServiceEnum.GMAIL);

            // The detail is always set from a row model's MonitoredPacket, which is what this cast
            // expects.
            ds.post(Html.fromHtml(RequestMonitor.getInstance().toHTML((MonitoredPacket)packet)), subject, null, null, null);

        }

    }



    /**
     * Shares the monitor's full report file as an attachment; when getReport returns null, the
     * message is sent without one.
     */
    public void sendWholeReport() {
        final Activity activity = activityRef.get();
        if (activity != null) {
            String subject = buildReportSubject();

            DefaultShare ds = new DefaultShare(activity);
            ds.addShareService(ShareServiceFactory.ShareServiceEnum.GMAIL);

            File report = RequestMonitor.getInstance().getReport();
            ds.post("Report is in the attachments", subject, null, (report != null) ? Uri.fromFile(report) : null, null);
        }
    }

    private String buildReportSubject() {
        String subject = "";
        try {
            // The subject ends with the app's label when labelRes is non-zero; otherwise, or if
            // the package lookup fails, it is just "Reporting for : ".
            PackageManager pm = context.getPackageManager();
            Resources resources = context.getResources();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            if (applicationInfo.labelRes != 0) {
                subject = resources.getString(applicationInfo.labelRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        subject = "Reporting for : " + subject;
        return subject;
    }

    public PacketReportViewModel.AnnotationState convertToAnnotationState(int choice) {
        // Choice 1 maps to ANNOTATED and 2 to UNANNOTATED; any other value, such as 0 or -1, maps
        // to ANY.
        return (choice == 1) ? PacketReportViewModel.AnnotationState.ANNOTATED
                : (choice == 2) ? PacketReportViewModel.AnnotationState.UNANNOTATED : PacketReportViewModel.AnnotationState.ANY;
    }
}
