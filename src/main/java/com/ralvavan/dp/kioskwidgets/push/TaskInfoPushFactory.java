package com.ralvavan.dp.kioskwidgets.push;

import android.content.Context;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.tasks.TaskInfo;

/**
 * Makes what the notifications of an issue's download show; the app registers one with the
 * kiosk engine.
 */
public abstract class TaskInfoPushFactory {

    /**
     * The issue passed is the kiosk copy, carrying its sources' local download state.
     */
    public abstract TaskInfo getTaskInfo(IssueKiosk issue, Context context);
}
