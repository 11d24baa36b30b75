/*
 * Builds the notification description for an issue download: a cover thumbnail, the texts and tap
 * targets for the progress and success notifications, and the texts for the cancelled and failed
 * states. The cover is decoded from the cached file for CoverManager's available cover id and
 * scaled to a fixed width. When no bitmap results, the app's notification icon takes its place.
 */
package com.ralvavan.dp.template.kiosk.support;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.push.TaskInfoPushFactory;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.dp.template.kiosk.activities.LauncherActivity;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.greendroid.ImageSDCache;
import com.ralvavan.utils.widgets.AsyncImageView;
import com.moosepeterson.wrpdbtj.R;

public class DownloadTaskInfoFactory extends TaskInfoPushFactory {

    @Override
    public TaskInfo getTaskInfo(IssueKiosk issue, Context context) {
        TaskInfo taskInfo = new TaskInfo();
        // The same cover id goes to both getCoverURL and getBitmapIdentifier, and the result is
        // turned into the cover's cache file name.
        String defaultCover = CoverManager.getInstance(context).getAvailableCoverId(issue.getId());
        Bitmap iconBitmap = BitmapUtils.decodeDecryptBitmapFromFileOrAsset(context,
                KioskConstants.buildCoverFilePath(context, ImageSDCache.getFileNameFromUrl(AsyncImageView.getBitmapIdentifier(CoverManager.getInstance(context).getCoverURL(defaultCover), defaultCover, null))));

        iconBitmap = scaleCover(context, iconBitmap);

        // A null from the decode step passes through scaleCover unchanged, so the large icon falls
        // back to the ic_notifications resource.
        iconBitmap = iconBitmap == null ? BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notifications) : iconBitmap;
        taskInfo.setImages(R.drawable.ic_notifications, iconBitmap, null, R.drawable.ic_notifications_small);

        Intent intentProg = new Intent(context, LauncherActivity.class);
        intentProg.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Both the progress and the success notification reopen LauncherActivity with the same tab
        // extra. CLEAR_TOP brings back a running launcher instance by closing the activities above
        // it, instead of stacking a new one.
        intentProg.putExtra("extra_tab", 71);
        taskInfo.setProgressing(context.getString(R.string.afdptek_notif_persistent_title), issue.getName(), intentProg);

        Intent intent = new Intent(context, LauncherActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_tab", 71);
        taskInfo.setSuccess(issue.getName(), context.getString(R.string.afdptek_notif_success_txt), intent,
                null, issue.getName(), context.getString(R.string.afdptek_public_app_name));

        // Cancellation and failure both show the failed text, and the cancel state gets no tap
        // intent.
        taskInfo.setCancel(issue.getName(), context.getString(R.string.afdptek_notif_failed_txt), null);

        taskInfo.setException(issue.getName(), context.getString(R.string.afdptek_notif_failed_txt));

        return taskInfo;
    }

    private static Bitmap scaleCover(Context context, Bitmap cover) {
        if (cover != null) {
            int coverWidth = Pixels.convertDipsToPixels(context, 64);
            // The height keeps the cover's aspect ratio, and multiplying before dividing limits
            // integer truncation. For example, if 64 dp is 128 px, a 300x400 cover becomes
            // 128x170, since 400*128/300 is 170.67 and is truncated.
            int coverHeight = cover.getHeight() * coverWidth / cover.getWidth();
            cover = Bitmap.createScaledBitmap(cover, coverWidth, coverHeight, true);
        }
        return cover;
    }
}
