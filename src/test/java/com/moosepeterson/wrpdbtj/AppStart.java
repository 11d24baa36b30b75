package com.moosepeterson.wrpdbtj;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ralvavan.dp.template.kiosk.activities.LauncherActivity;
import com.ralvavan.dp.template.kiosk.controller.IssueDataController;

import kioskserver.KioskServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * Starts the app: the kiosk server stand-in and LauncherActivity under Robolectric. Prints what
 * the screen shows and writes a screenshot to target/launcher.png. Run it with README's start
 * command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        KioskTestSupport.newProcess();
        KioskServer server = KioskTestSupport.startServer();
        try {
            ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
            final LauncherActivity activity = controller.get();
            KioskTestSupport.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return IssueDataController.getInstance(activity).isDataReady();
                }
            });
            Thread.sleep(500);
            KioskTestSupport.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return true;
                }
            });
            View root = activity.getWindow().getDecorView();
            System.out.println("Section: " + activity.getSelectedItem().getTitle());
            for (String text : KioskTestSupport.visibleTexts(root)) System.out.println("  " + text);
            screenshot(root, new File("target/launcher.png"));
            System.out.println("Screenshot: target/launcher.png");
        } finally {
            server.stop();
        }
    }

    static void screenshot(View root, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
